/*
 * Copies one live-stream JSON object into fields with optString, so missing keys become empty
 * strings. Only tv_archive has its own fallback, "0".
 */
package app.valvatra.controller.model;

import org.json.JSONObject;

/**
 * A live channel of the Xtream portal, as get_live_streams lists it.
 */
public class ChannelItem {
    public String streamId;
    public String name;
    public String number;
    public String logoUrl;
    /** The portal's tv_archive flag: "0" when the channel has no archive. */
    public String timeshift;

    public static ChannelItem fromJson(JSONObject json) {
        ChannelItem item = new ChannelItem();
        item.streamId = json.optString("stream_id");
        item.name = json.optString("name");
        item.number = json.optString("num");
        item.logoUrl = json.optString("stream_icon");
        // Without a tv_archive key the channel reads as having no archive.
        item.timeshift = json.optString("tv_archive", "0");
        return item;
    }
}
