/*
 * Static, blocking HTTP client for a Stalker middleware portal. Every public call builds one
 * query, sends it through request, and turns the unwrapped answer into app objects or a status. A
 * typical session runs handshake for a token, then authorize to fetch the profile, then catalogue,
 * EPG and link calls that all pass that token. State lives in static fields shared by every
 * caller, so lastStatus only describes the most recent request. Each call opens a network
 * connection on the calling thread, so none may run on the Android main thread.
 */
package app.valvatra.controller;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the Stalker/MAG portal (load.php) as a MAG box speaks it: every request is a GET of
 * protocol://host/stalker_portal/server/load.php?type=..&action=..&JsHttpRequest=1-xml with the
 * box's User-Agent / X-User-Agent, the cookie "mac=..; stb_lang=en; timezone=.." and, once a token
 * is known, "Authorization: Bearer token". Answers are wrapped in {"js": ...}.
 *
 * lastStatus: 0 after an answered request; the HTTP status when the portal refused it (403 = token
 * no longer valid); -1 when there was no readable answer; the profile's status when get_profile
 * refuses the box. The unused second argument of each call is the MAC override the callers pass
 * as null.
 */
public class StalkerApi {
    /**
     * Scheme of every portal URL; it defaults to http and is replaced once by the static block.
     */
    public static String protocol = "http";
    /**
     * Holds the profile's parent_password after a successful authorize, and stays empty until
     * then.
     */
    public static String parentalPin = "";
    /**
     * Overwritten by each request, so read it straight after the call it should describe.
     */
    public static int lastStatus;
    /**
     * Sent in the cookie; null makes the cookie carry an empty mac value.
     */
    public static String macAddress;

    /** The path under the host where the portal lives, used for logos too. */
    public static final String PORTAL_PATH = "/stalker_portal";
    public static final String USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
    public static final String X_USER_AGENT = "Model: MAG250; Link: Ethernet";

    static {
        if (AppConfig.serverUrl != null && AppConfig.serverUrl.contains("://")) {
            protocol = AppConfig.serverUrl.substring(0, AppConfig.serverUrl.indexOf("://"));
        }
    }

    /** The MAC as the cookie carries it, ":" written as "%3A". */
    public static void setMacAddress(String mac) {
        // Nothing is converted here, so a value given with raw colons is sent with raw colons.
        macAddress = mac;
    }

    /** Sends one request and returns the "js" member of the answer, or null. */
    public static Object request(String host, String token, String query) {
        HttpURLConnection conn = null;
        try {
            // query must already be URL-encoded; JsHttpRequest=1-xml is always appended last.
            URL url = new URL(protocol + "://" + host + PORTAL_PATH + "/server/load.php?" + query + "&JsHttpRequest=1-xml");
            conn = (HttpURLConnection) url.openConnection();
            // A silent portal makes a call fail after about ten seconds of waiting to connect or
            // to read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setRequestProperty("X-User-Agent", X_USER_AGENT);
            // The cookie always names English and Europe/London, whatever the device settings.
            conn.setRequestProperty("Cookie", "mac=" + (macAddress == null ? "" : macAddress) + "; stb_lang=en; timezone=Europe%2FLondon");
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            int code = conn.getResponseCode();
            // Any status other than 200 is stored in lastStatus and gives null without the body
            // being read.
            if (code != HttpURLConnection.HTTP_OK) {
                lastStatus = code;
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The whole body is read into memory in 8 KB chunks before parsing.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // A missing "js" member or invalid JSON throws, and the catch turns that into
            // lastStatus -1. A JSON null js comes back as JSONObject.NULL, which none of the
            // callers' instanceof checks accept.
            Object js = new JSONObject(out.toString("UTF-8")).get("js");
            lastStatus = 0;
            return js;
        } catch (Exception e) {
            Log.e("StalkerApi", "request failed: " + query, e);
            lastStatus = -1;
            return null;
        } finally {
            // disconnect runs on every path, including the early return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String encode(String s) {
        try {
            // Form encoding: a space becomes "+", ":" becomes "%3A", and null gives "".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** type=stb&action=handshake: a new token, or null. */
    public static String handshake(String host, String mac) {
        // No Authorization header goes with this call.
        Object js = request(host, null, "type=stb&action=handshake&token=&prehash=0");
        if (js instanceof JSONObject) {
            String token = ((JSONObject) js).optString("token", "");
            if (!token.isEmpty()) {
                return token;
            }
        }
        // A 200 answer without a usable token still reports failure: lastStatus is forced to -1 so
        // callers can tell it from success.
        if (lastStatus == 0) {
            lastStatus = -1;
        }
        return null;
    }

    /**
     * type=stb&action=get_profile with the box's MAC: 0 when the portal accepts the box, else 1.
     * The profile's parent_password becomes parentalPin, and its status AppConfig.accountStatus
     * (1 = the account has expired).
     */
    public static int authorize(String host, String mac, String token, Context context) {
        // Fills macAddress once, from the first device MAC, when none is set; "AA:BB:CC:DD:EE:FF"
        // becomes "AA%3ABB%3ACC%3ADD%3AEE%3AFF". An empty MAC list throws here, is printed, and
        // leaves macAddress null.
        if (macAddress == null && context != null) {
            try {
                setMacAddress(MacAddressProvider.getMacAddresses(context)[0].replace(":", "%3A"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This check comes after the MAC setup, so the MAC is filled even when no request is sent.
        if (token == null) {
            return 1;
        }
        // The fixed fields of the query present a MAG250 box with its firmware and hardware
        // versions.
        Object js = request(host, token, "type=stb&action=get_profile&hd=1&ver=ImageDescription%3A%200.2.18-r14-pub-250&num_banks=2&sn=&stb_type=MAG250&image_version=218&auth_second_step=0&hw_version=1.7-BD-00&not_valid_token=0");
        if (!(js instanceof JSONObject)) {
            return 1;
        }
        JSONObject profile = (JSONObject) js;
        // A missing status counts as 1, so an answer without one is refused and marks the account
        // as expired.
        int status = profile.optInt("status", 1);
        // Any status other than 1, such as 2, sets accountStatus to 0 but is still refused below.
        AppConfig.accountStatus = status == 1 ? 1 : 0;
        if (status != 0) {
            lastStatus = status;
            return 1;
        }
        // A profile without parent_password keeps the previous pin.
        parentalPin = profile.optString("parent_password", parentalPin);
        return 0;
    }

    /** type=itv&action=get_genres: the genres, "All" (id "*") first. */
    public static Vector<ChannelCategory> getGenres(String host, String mac, String token) {
        Vector<ChannelCategory> list = new Vector<>();
        Object js = request(host, token, "type=itv&action=get_genres");
        if (!(js instanceof JSONArray)) {
            return list;
        }
        JSONArray arr = (JSONArray) js;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject genre = arr.optJSONObject(i);
            if (genre == null) {
                continue;
            }
            ChannelCategory cat = new ChannelCategory();
            cat.id = genre.optString("id");
            cat.title = genre.optString("title");
            // censored becomes locked, and a missing value counts as 0.
            cat.locked = genre.optInt("censored", 0);
            list.add(cat);
        }
        ChannelCategory all = null;
        // If several genres have id "*", the last one wins.
        for (ChannelCategory cat : list) {
            if (cat.id.equals("*")) {
                all = cat;
            }
        }
        if (all == null) {
            all = new ChannelCategory();
            all.id = "*";
            all.title = "All";
        }
        // remove followed by add(0) moves the portal's "All" to the front, or inserts the made-up
        // one when the portal gave none.
        list.remove(all);
        list.add(0, all);
        // Every genre, including a made-up "All", replaces any earlier entry with the same id in
        // the shared byId map.
        for (ChannelCategory cat : list) {
            ChannelCategory.byId.put(cat.id, cat);
        }
        return list;
    }

    /**
     * type=itv&action=get_ordered_list for the blocks startBlock .. endBlock-1 (portal pages are
     * counted from 1). The category's totalCount and pageSize come from the answer; ChannelItem
     * adds each channel to its category.
     */
    public static Vector<ChannelItem> getChannels(String host, String mac, String token, ChannelCategory category, int startBlock, int endBlock) {
        Vector<ChannelItem> result = new Vector<>();
        // Passed to ChannelItem as the category key: "*" becomes "ALL" there, while the request
        // itself still sends the raw id.
        String categoryId = category.id.equals("*") ? "ALL" : category.id;
        // At least one block is always fetched, even when endBlock is not above startBlock; block
        // 0 asks for portal page 1.
        for (int block = startBlock; block < Math.max(endBlock, startBlock + 1); block++) {
            Object js = request(host, token, "type=itv&action=get_ordered_list&genre=" + encode(category.id)
                    + "&force_ch_link_check=&fav=0&sortby=number&hd=1&p=" + (block + 1));
            if (!(js instanceof JSONObject)) {
                // A failed page stops the loop but keeps the channels already gathered.
                break;
            }
            JSONObject page = (JSONObject) js;
            // Each page overwrites the counts, and a missing field keeps the previous value.
            category.totalCount = page.optInt("total_items", category.totalCount);
            category.pageSize = page.optInt("max_page_items", category.pageSize);
            JSONArray data = page.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                result.add(ChannelItem.fromJson(data.optJSONObject(i), host, PORTAL_PATH, categoryId));
            }
        }
        return result;
    }

    /**
     * type=itv&action=get_short_epg: the current and next programmes of a channel, or null. Start
     * and end are also kept as "hh:mm aa", the form the player compares with the clock.
     */
    public static EpgSchedule getShortEpg(String host, String mac, String token, String chId) {
        Object js = request(host, token, "type=itv&action=get_short_epg&ch_id=" + encode(chId) + "&size=10");
        if (!(js instanceof JSONArray)) {
            return null;
        }
        // Both formatters use the device's default time zone and locale, so the AM/PM markers
        // follow the locale.
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm aa");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        EpgSchedule epg = new EpgSchedule();
        JSONArray arr = (JSONArray) js;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject entry = arr.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            EpgSchedule.EpgProgram p = new EpgSchedule.EpgProgram();
            // Portal timestamps are in seconds and are multiplied by 1000 for Date; a missing one
            // gives 0, the epoch.
            Date start = new Date(entry.optLong("start_timestamp") * 1000);
            Date stop = new Date(entry.optLong("stop_timestamp") * 1000);
            p.title = entry.optString("name");
            p.description = entry.optString("descr");
            // t_time and t_time_to are used when present; otherwise the HH:mm of the timestamps is
            // used.
            p.from = entry.optString("t_time", hm.format(start));
            p.to = entry.optString("t_time_to", hm.format(stop));
            p.startTime = clock.format(start);
            p.endTime = clock.format(stop);
            // The fallback duration is in seconds: a start at 10:00 and a stop at 11:30 give 5400.
            p.duration = entry.optLong("duration", (stop.getTime() - start.getTime()) / 1000);
            epg.programs.add(p);
        }
        // Set even when the schedule has no programmes.
        epg.fetchedAt = new Date();
        return epg;
    }

    /**
     * type=itv&action=get_epg_info: the channel's programmes, with the day labels ("dd MMM yyyy")
     * the listing shows in ChannelProgram.dayLabels.
     */
    public static List<ChannelProgram> fetchEpg(String host, String mac, String token, String chId, String user, String pass) {
        List<ChannelProgram> list = new ArrayList<>();
        Object js = request(host, token, "type=itv&action=get_epg_info&period=168&ch_id=" + encode(chId));
        if (!(js instanceof JSONObject)) {
            return list;
        }
        JSONObject data = ((JSONObject) js).optJSONObject("data");
        // The programmes sit under data, keyed by the channel id; a missing key gives an empty
        // list.
        JSONArray arr = data == null ? null : data.optJSONArray(chId);
        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject entry = arr.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            ChannelProgram p = new ChannelProgram();
            p.start = entry.optString("time");
            p.end = entry.optString("time_to");
            p.title = entry.optString("name");
            list.add(p);
            try {
                // Labels build up in the static dayLabels across channels and calls, without
                // repeats. A start that does not match yyyy-MM-dd HH:mm:ss only loses its label,
                // because the programme is already in the list.
                String label = day.format(dateTime.parse(p.start));
                if (!ChannelProgram.dayLabels.contains(label)) {
                    ChannelProgram.dayLabels.add(label);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * type=tv_archive&action=get_link_for_channel: the channel's archive link ("ffmpeg
     * proto://host/timeshift/user/pass/..."), kept in AppConfig.portalLine for the catch-up URLs.
     */
    public static int fetchArchiveLink(String host, String mac, String token, String chId) {
        Object js = request(host, token, "type=tv_archive&action=get_link_for_channel&ch_id=" + encode(chId));
        // An empty cmd leaves AppConfig.portalLine unchanged and returns 1.
        if (js instanceof JSONObject && !((JSONObject) js).optString("cmd").isEmpty()) {
            AppConfig.portalLine = ((JSONObject) js).optString("cmd");
            return 0;
        }
        return 1;
    }

    /** type=itv&action=create_link: the playable URL of a live channel's cmd, or "". */
    public static String createLink(String host, String mac, String token, String cmd) {
        return link(host, token, "itv", cmd, "");
    }

    /**
     * type=vod&action=create_link (type "" = vod) for a movie's cmd and, for a series, the episode
     * number: the playable URL, or "".
     */
    public static String createLink(String host, String mac, String token, String cmd, String series, String type) {
        // A null or empty type falls back to vod; any other value is sent as the type.
        return link(host, token, type == null || type.isEmpty() ? "vod" : type, cmd, series);
    }

    public static String link(String host, String token, String type, String cmd, String series) {
        Object js = request(host, token, "type=" + type + "&action=create_link&cmd=" + encode(cmd)
                + "&series=" + encode(series) + "&forced_storage=undefined&disable_ad=0&download=0");
        if (!(js instanceof JSONObject)) {
            return "";
        }
        String url = ((JSONObject) js).optString("cmd");
        // Everything after the first space is kept, so "ffmpeg URL" becomes "URL". A space at
        // index 0 is not treated as a separator, and a cmd without a space is returned whole.
        int space = url.indexOf(" ");
        if (space > 0) {
            url = url.substring(space + 1);
        }
        return url;
    }

    /** type=watchdog&action=get_events while a channel plays (cur_play_type 1). */
    public static void keepAlive(String host, String mac, String token, int chId, int linkId) {
        // The answer is ignored; only lastStatus records whether the portal took the call.
        request(host, token, "type=watchdog&action=get_events&cur_play_type=1&event_active_id=0&init=0&ch_id=" + chId + "&link_id=" + linkId);
    }

    /** type=watchdog&action=get_events with nothing playing (cur_play_type 0). */
    public static void pauseSession(String host, String mac, String token) {
        request(host, token, "type=watchdog&action=get_events&cur_play_type=0&event_active_id=0&init=0");
    }

    /** type=vod&action=get_categories: the VOD groups, "All" (id "*") first. */
    public static Vector<MovieGroup> loadCategories(String host, String mac, String token) {
        Vector<MovieGroup> list = new Vector<>();
        Object js = request(host, token, "type=vod&action=get_categories");
        if (!(js instanceof JSONArray)) {
            return list;
        }
        JSONArray arr = (JSONArray) js;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject category = arr.optJSONObject(i);
            if (category == null) {
                continue;
            }
            MovieGroup group = new MovieGroup();
            group.id = category.optString("id");
            // title copies the id here, and name holds the portal's display title.
            group.title = group.id;
            group.name = category.optString("title");
            group.lockState = category.optInt("censored", 0);
            list.add(group);
        }
        MovieGroup all = null;
        for (MovieGroup group : list) {
            if (group.id.equals("*")) {
                all = group;
            }
        }
        if (all == null) {
            all = new MovieGroup();
            all.id = "*";
            all.title = "*";
            all.name = "All";
        }
        // Moves the portal's "*" group to the front, or inserts the made-up one.
        list.remove(all);
        list.add(0, all);
        for (MovieGroup group : list) {
            // Entries in the shared byId map are replaced per id and never cleared here.
            MovieGroup.byId.put(group.id, group);
        }
        return list;
    }

    /** type=vod&action=get_ordered_list for the pages page .. limit-1 of a group. */
    public static Vector<MovieItem> loadMovies(String host, String mac, String token, MovieGroup group, int page, int limit) {
        Vector<MovieItem> result = new Vector<>();
        // Fetches at least the starting page and stops at the first failed request; page 0 maps to
        // portal page 1.
        for (int p = page; p < Math.max(limit, page + 1); p++) {
            // allowDup false is passed to MovieItem.fromJson for paged loads, while search and
            // filtered loads pass true.
            if (!orderedList(host, token, group, "category=" + encode(group.id), p, false, result)) {
                break;
            }
        }
        return result;
    }

    /** The portal's search (get_ordered_list with search=) in a group, first page. */
    public static Vector<MovieItem> searchMovies(String host, String mac, String token, MovieGroup group, int limit, String query) {
        Vector<MovieItem> result = new Vector<>();
        // query is appended without encode, so it must already be URL-encoded.
        orderedList(host, token, group, "category=" + encode(group.id) + "&search=" + query, 0, true, result);
        return result;
    }

    /** get_ordered_list of another category id, first page, its movies kept in group. */
    public static Vector<MovieItem> loadFilteredMovies(String host, String mac, String token, MovieGroup group, int limit, String category) {
        Vector<MovieItem> result = new Vector<>();
        // The filter uses the category argument, but the totals and page size are written into
        // group.
        orderedList(host, token, group, "category=" + encode(category), 0, true, result);
        return result;
    }

    public static boolean orderedList(String host, String token, MovieGroup group, String filter, int page, boolean allowDup, Vector<MovieItem> result) {
        Object js = request(host, token, "type=vod&action=get_ordered_list&" + filter
                + "&genre=*&sortby=added&hd=1&not_ended=0&fav=0&p=" + (page + 1));
        if (!(js instanceof JSONObject)) {
            return false;
        }
        JSONObject answer = (JSONObject) js;
        // Missing totals keep the group's earlier values.
        group.total = answer.optInt("total_items", group.total);
        group.pageSize = answer.optInt("max_page_items", group.pageSize);
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            MovieItem movie = MovieItem.fromJson(data.optJSONObject(i), host, allowDup);
            if (movie != null) {
                // Null results from MovieItem.fromJson are dropped; true is returned for any
                // answered page, even one with no data.
                result.add(movie);
            }
        }
        return true;
    }

    /**
     * type=series&action=get_ordered_list, every page: the portal's series, or with a parent id
     * (movie_id) the seasons / episodes under it.
     */
    public static Vector<SeriesItem> loadSeries(String host, String mac, String token, String parentId) {
        Vector<SeriesItem> result = new Vector<>();
        // Starting at 1 forces the first request; after that, the loop runs until the collected
        // count reaches total_items.
        int total = 1;
        for (int p = 1; result.size() < total; p++) {
            Object js = request(host, token, "type=series&action=get_ordered_list&sortby=added&p=" + p
                    + (parentId == null ? "" : "&movie_id=" + encode(parentId)));
            if (!(js instanceof JSONObject)) {
                break;
            }
            // A missing total_items gives 0, which ends the loop after this page. For total_items
            // 30 with 14 per page, and every entry parsing, pages 1, 2 and 3 are fetched.
            total = ((JSONObject) js).optInt("total_items", 0);
            JSONArray data = ((JSONObject) js).optJSONArray("data");
            // An empty page ends the loop even when fewer than total items have arrived, so a
            // short count cannot loop forever.
            if (data == null || data.length() == 0) {
                break;
            }
            for (int i = 0; i < data.length(); i++) {
                // Entries that SeriesItem.parse rejects with null are skipped and do not count
                // toward the total.
                SeriesItem item = SeriesItem.parse(data.optJSONObject(i));
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
