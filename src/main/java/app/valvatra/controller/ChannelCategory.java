/*
 * Per-genre data with a shared static index: findById returns null for an id not in byId, and
 * clearCache empties that index for every caller.
 */
package app.valvatra.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A Stalker live-TV genre: its channels loaded so far (from block 0 upward), the portal's total
 * and page size, and its lock flag. byId holds the genres of the current portal by id ("*" = All).
 */
public class ChannelCategory {
    public static Map<String, ChannelCategory> byId = new HashMap<>();

    public String id = "";
    public String title = "";
    public Vector<ChannelItem> channels = new Vector<>();
    public int totalCount;
    /**
     * Defaults to 14, while totalCount starts at 0.
     */
    public int pageSize = 14;
    public int locked;

    public static ChannelCategory findById(String id) {
        return byId.get(id);
    }

    public static void clearCache() {
        byId.clear();
    }
}
