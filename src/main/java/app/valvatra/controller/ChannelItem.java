/*
 * Models one portal TV channel and builds it from the portal's JSON channel object. fromJson fills
 * the fields, queues the channel number on AppState.epgQueue, files the channel in two static maps
 * keyed by name and by number, and appends it to its ChannelCategory's channel list unless the
 * load is for favourites. The static lastId and both maps are shared by every parse; clearAll
 * empties the maps but leaves lastId counting on. A parse error is logged and the partly filled
 * channel is still returned.
 */
package app.valvatra.controller;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelItem implements Serializable {
    public static int lastId;
    public static Map<String, ChannelItem> channelsByName = new HashMap<>();
    public static Map<String, ChannelItem> channelsByNumber = new HashMap<>();
    public String epg;
    public int epgCount;
    public String epgTitle;
    public int cmdId;
    public String archive;
    public String name;
    public String tag;
    public int id;
    public String logoUrl;
    public String category;
    public String genreId;
    public String cmd;
    public boolean useHttpTmpLink;
    public boolean locked;
    public String number;
    public EpgSchedule program;
    public String curPlaying = "";
    public int progress;
    public String durationText = "";

    public static ChannelItem fromJson(JSONObject jsonChannel, final String host, final String url, final String categoryId) {
        String title;
        ChannelItem ci = new ChannelItem();
        try {
            // A JSON null id reads back as the text "null", so such a channel gets lastId + 1:
            // after a channel with id 41, the next null-id channel gets 42.
            if (jsonChannel.getString("id") == null || jsonChannel.getString("id").equals("null")) {
                ci.id = lastId + 1;
            } else {
                ci.id = Integer.parseInt(jsonChannel.getString("id"));
            }
            lastId = ci.id;

            // The number is queued before cmd and the other fields are read, so a channel whose
            // parse fails later still sits in the EPG queue.
            AppState.epgQueue.add(jsonChannel.getString("number"));

            ci.epgTitle = "";
            ci.epgCount = 0;
            ci.epg = "";

            ci.cmd = jsonChannel.getString("cmd");
            ci.genreId = jsonChannel.getString("tv_genre_id");
            if (jsonChannel.has("name")) {
                ci.name = jsonChannel.getString("name");
            }
            // Any number other than 1 gives false; a non-numeric value throws and ends the parse
            // with the remaining fields unset.
            if (Integer.parseInt(jsonChannel.getString("use_http_tmp_link")) == 1) {
                ci.useHttpTmpLink = true;
            } else {
                ci.useHttpTmpLink = false;
            }
            if (ci.cmd.contains("http://localhost")) {
                ci.useHttpTmpLink = true;
            }
            if (jsonChannel.getString("censored").equals("1")) {
                ci.locked = true;
            } else {
                ci.locked = false;
            }
            // lock is consulted only when censored is not "1", so either flag set to "1" locks the
            // channel.
            if (!ci.locked && jsonChannel.has("lock")) {
                if (jsonChannel.getString("lock").equals("1")) {
                    ci.locked = true;
                } else {
                    ci.locked = false;
                }
            }
            ChannelCategory cat = null;
            Log.d("Channel", "fromJSON: called " + categoryId);
            // For the ALL load every channel goes to the category with id "*"; otherwise its own
            // tv_genre_id picks the category, with "All" as the title when none matches, in which
            // case cat stays null and the channel joins no list.
            if (categoryId.equalsIgnoreCase("ALL")) {
                cat = ChannelCategory.findById("*");
                if (cat != null) {
                    ci.category = cat.title;
                }
            } else {
                ChannelCategory genre = ChannelCategory.findById(ci.genreId);
                if (genre != null) {
                    title = genre.title;
                } else {
                    title = "All";
                }
                ci.category = title;
                cat = genre;
            }
            // The match ignores case, so "For Adults" locks the channel too, whatever the flags
            // said.
            if (ci.category.equalsIgnoreCase("for adults")) {
                ci.locked = true;
            }
            String logo = jsonChannel.getString("logo");
            // Absolute http or https logos are kept as they are; a bare file name is resolved
            // under the portal's /misc/logos/320/ folder, built from the protocol, host and url
            // path passed in.
            if (logo == null || logo.isEmpty()) {
                ci.logoUrl = "";
            } else if (logo.startsWith("http://") || logo.startsWith("https://")) {
                ci.logoUrl = logo;
            } else {
                ci.logoUrl = StalkerApi.protocol + "://" + host + url + "/misc/logos/320/" + logo;
            }

            ci.number = jsonChannel.getString("number");
            ci.archive = jsonChannel.getString("archive");
            if (jsonChannel.has("cmds")) {
                try {
                    // Only the first cmds entry is used; a failure here is caught locally so the
                    // rest of the channel still loads.
                    ci.cmdId = jsonChannel.getJSONArray("cmds").getJSONObject(0).getInt("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ci.curPlaying = jsonChannel.getString("cur_playing");
            // The portal's "No channel info" text is cleared to an empty string.
            if (ci.curPlaying.contains("No channel info")) {
                ci.curPlaying = "";
            }
            try {
                // A later channel with the same name or number replaces the earlier one in its
                // map.
                channelsByName.put(ci.name, ci);
            } catch (Exception e) {
            }
            try {
                channelsByNumber.put(ci.number, ci);
            } catch (Exception e) {
            }
            // Favourite loads leave the category lists untouched.
            if (!categoryId.equalsIgnoreCase("FAV") && cat != null) {
                cat.channels.add(ci);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ci;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChannelItem)) {
            return false;
        }
        // Equality compares names only, so two channels with different ids but the same name are
        // equal.
        return ((ChannelItem) o).name.equals(this.name);
    }

    public static ChannelItem getByNumber(String number) {
        return channelsByNumber.get(number);
    }

    public static void clearAll() {
        channelsByName.clear();
        channelsByNumber.clear();
    }

    @Override
    public String toString() {
        return this.id + " " + this.name;
    }
}
