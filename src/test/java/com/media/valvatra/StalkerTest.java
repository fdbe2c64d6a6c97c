/*
 * Robolectric tests that drive the live-TV player, the EPG listing, the VOD grid, the movie detail
 * screens and the series grid against a PortalServer started for each test. setUp points
 * AppConfig, ApiSession and StalkerApi at that server and empties the static AppState and
 * MovieGroup caches, because statics keep their values from one test to the next in the same JVM.
 * Background loaders reach the server over real sockets, so waitFor polls a condition while
 * pumping the paused main looper. Checks read the server's request log through sent, sentPage,
 * requestsTo and lastTo. Robolectric does not launch started activities, so tests read the started
 * intents from the shadows and build the next screen from those intents themselves.
 */
package com.media.valvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.valvatra.controller.ApiSession;
import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppState;
import app.valvatra.controller.ChannelCategory;
import app.valvatra.controller.ChannelItem;
import app.valvatra.controller.MenuFavoriteToggleListener;
import app.valvatra.controller.MovieGroup;
import app.valvatra.controller.MovieItem;
import app.valvatra.controller.PlayerTvGuideClickListener;
import app.valvatra.controller.StalkerApi;
import app.valvatra.controller.database.FavoritesDb;
import portal.PortalServer;

/**
 * The Stalker/MAG screens (issues 10 and 11) against the portal stand-in: live TV with EPG, the TV
 * guide, the VOD grid and its detail screens, the series grid. The box is the stand-in's account
 * 00:1A:79:00:00:01 (set as Home sets it); ...:02 is an expired account, ...:99 unknown.
 */
@RunWith(RobolectricTestRunner.class)
public class StalkerTest {
    /**
     * The box address is percent-encoded, with each colon written as %3A. The profile test expects
     * the Cookie header to contain "mac=" followed by exactly this encoded form.
     */
    static final String MAC = "00%3A1A%3A79%3A00%3A00%3A01";

    /**
     * A fresh server for each test, so its request log holds only what the current test caused.
     */
    PortalServer server;
    /**
     * The credentials are saved in setUp and put back in tearDown, so a test that changes these
     * statics does not leak the change into the next test.
     */
    String username, password;

    @Before
    public void setUp() {
        // The port actually in use is read back from server.port() and is never assumed.
        server = PortalServer.start(0);
        AppConfig.serverUrl = "http://localhost:" + server.port();
        // Favourites are keyed by this server's URL. The play tests later look up FavoritesDb with
        // this same key.
        AppConfig.favouritesKey = AppConfig.serverUrl;
        // Reset to 0 because the expired-account test expects the login to set it to 1.
        AppConfig.accountStatus = 0;
        username = AppConfig.username;
        password = AppConfig.password;
        // Only host and port, with no scheme. Some tests overwrite this field (port 1,
        // silentPortal) so that portal calls fail or hang, while AppConfig.serverUrl still points
        // at the running server.
        ApiSession.host = "localhost:" + server.port();
        // Clearing the token makes every test log in again. The profile test compares the
        // Authorization header with the token that this login sets.
        ApiSession.token = null;
        StalkerApi.setMacAddress(MAC);
        // Genres, movies and groups loaded by an earlier test would otherwise make the wait
        // conditions true before this test has loaded anything.
        AppState.setCategories(new Vector<ChannelCategory>(), null);
        AppState.allMovies.clear();
        AppState.groupNames.clear();
        MovieGroup.allGroups.clear();
    }

    @After
    public void tearDown() {
        AppConfig.username = username;
        AppConfig.password = password;
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 20 seconds of wall time. On timeout, the failure message lists every
        // request the server saw, to show how far the screen got.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out; portal saw: " + server.requests());
            // Advancing the main looper's clock by 100 ms runs posted callbacks and any delayed
            // ones now due. The short sleep gives the loader threads real time to talk to the
            // server.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The last load.php request of that type and action, or null. */
    PortalServer.Request sent(String type, String action) {
        // The whole log is scanned and the last match kept, so when an action was sent several
        // times, the newest request's parameters are checked.
        PortalServer.Request found = null;
        for (PortalServer.Request r : server.requests())
            if (type.equals(r.param("type")) && action.equals(r.param("action")))
                found = r;
        return found;
    }

    /** A get_ordered_list request of that type for that page, or null. */
    PortalServer.Request sentPage(String type, String page) {
        // Unlike sent, this returns the first match, because any request for that page proves the
        // page was fetched.
        for (PortalServer.Request r : server.requests())
            if (type.equals(r.param("type")) && "get_ordered_list".equals(r.param("action")) && page.equals(r.param("p")))
                return r;
        return null;
    }

    /**
     * Matches on the path alone, ignoring the query, so it counts fetches of a stream file such as
     * /live/mag1/mag1pass/101.ts.
     */
    int requestsTo(String path) {
        int n = 0;
        for (PortalServer.Request r : server.requests())
            if (r.path.equals(path))
                n++;
        return n;
    }

    /**
     * Like sent, this keeps the last match, so headers are read from the newest fetch of that
     * path.
     */
    PortalServer.Request lastTo(String path) {
        PortalServer.Request found = null;
        for (PortalServer.Request r : server.requests())
            if (r.path.equals(path))
                found = r;
        return found;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, joined. */
    static String texts(View view) {
        // EditText and Button extend TextView, so field and button labels are collected as well. A
        // TextView leaf ends the recursion.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        // Views that are neither TextViews nor ViewGroups contribute nothing.
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Types the PIN and presses OK. The tests expect a wrong PIN to leave the dialog showing with
     * an "Incorrect Pin" toast.
     */
    void enterPin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.lock_et)).setText(pin);
        dialog.findViewById(R.id.lock_ok_button).performClick();
    }

    /** The activity of that class the app started (waiting for it); others started meanwhile are skipped. */
    Intent started(Activity activity, Class<?> cls) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent, because a lambda cannot assign
        // a local variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the shadow's queue of started activities. Intents of other classes
            // are consumed here, so a later call cannot find them.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(cls.getName()))
                    return (found[0] = i) != null;
            return false;
        });
        return found[0];
    }

    /** The same, for activities started for a result. */
    ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> cls) throws InterruptedException {
        // Same pattern as started, read from the queue of activities started for a result, so the
        // request code can be checked too.
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; )
                if (i.intent.getComponent().getClassName().equals(cls.getName()))
                    return (found[0] = i) != null;
            return false;
        });
        return found[0];
    }

    static void click(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row. For adapters that page, this is
        // also what triggers loading a row's page.
        View row = list.getAdapter().getView(position, null, list);
        // The position doubles as the item id that the click listener receives.
        list.performItemClick(row, position, position);
    }

    /** A remote's key on the focused view; where nothing handles it the window moves the focus that way, as a device does. */
    static void press(Activity activity, int keyCode, int direction) {
        // dispatchKeyEvent returns false when neither a view nor the activity consumed the key.
        // Only then is focus moved by hand, so a handler that consumes the key keeps focus where
        // it put it.
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            View focused = activity.getWindow().getDecorView().findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (next != null)
                next.requestFocus(direction);
        }
    }

    static void select(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The listener is called directly, not through setSelection, so the selection code runs at
        // once on the test thread. The list must already have a selection listener.
        list.getOnItemSelectedListener().onItemSelected(list, row, position, position);
    }

    @SuppressWarnings("unchecked")
    void setPageSize(int size) {
        ((Map<String, Object>) server.data().get("stalker")).put("pageSize", size);
    }

    XIjkPlayerActivity startLiveTv() throws InterruptedException {
        // setup() takes the activity through create, start and resume and makes it visible, which
        // starts the login and genre loading.
        XIjkPlayerActivity tv = Robolectric.buildActivity(XIjkPlayerActivity.class).setup().get();
        // Waits both for the adapter and for at least one loaded channel, because the adapter can
        // exist before its first page arrives.
        waitFor(() -> tv.channelAdapter != null && !tv.channelAdapter.category.channels.isEmpty());
        return tv;
    }

    /** A genre row chosen in the list; the switch follows after the 500 ms settle time. */
    void selectGenre(XIjkPlayerActivity tv, int row) {
        tv.categoryInitialized = true;
        select(tv.catList, row);
        // One second of looper time is past the 500 ms settle time, so the genre switch has run by
        // the time this returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    MoviesGridActivity startGrid() throws InterruptedException {
        MoviesGridActivity grid = Robolectric.buildActivity(MoviesGridActivity.class).setup().get();
        // Both conditions are needed: the adapter appears before the first page of movies fills
        // AppState.allMovies.
        waitFor(() -> grid.movieAdapter != null && !AppState.allMovies.isEmpty());
        return grid;
    }

    static int positionOf(List<MovieItem> movies, String name) {
        for (int i = 0; i < movies.size(); i++)
            if (movies.get(i).name.equals(name))
                return i;
        // Fails with the missing name, rather than returning -1 and clicking a position that does
        // not exist.
        throw new AssertionError(name + " not listed");
    }

    /** Opens the movie of the grid's "All" group by name; returns the screen of that class it started. */
    Intent openMovie(MoviesGridActivity grid, String name, Class<?> screen) throws InterruptedException {
        // The position is taken from AppState.allMovies because the grid starts on the "All"
        // group, whose cells follow that list's order.
        click(grid.movieGrid, positionOf(AppState.allMovies, name));
        return started(grid, screen);
    }

    // ------------------------------------------------------------------ live TV (issue 10)

    @Test
    public void liveTvLogsInWithTheMacListsGenresAndPagesChannels() throws Exception {
        // Pages of 2 force several page requests for the 7 channels, which is what the paging
        // checks need.
        setPageSize(2);
        XIjkPlayerActivity tv = startLiveTv();

        // get_profile is the login request, so its headers show what every portal call carries.
        PortalServer.Request profile = sent("stb", "get_profile");
        assertTrue(profile.header("Cookie").contains("mac=" + MAC));
        assertEquals("Bearer " + ApiSession.token, profile.header("Authorization"));
        assertTrue(profile.header("User-Agent").contains("MAG200"));
        // "All" and "Favourites" come before the portal's own genres. Six rows are expected in the
        // genre list.
        assertEquals("All", AppState.categoryNames().get(0));
        assertEquals("Favourites", AppState.categoryNames().get(1));
        assertEquals("News", AppState.categoryNames().get(2));
        assertEquals(6, tv.catList.getAdapter().getCount());

        // 7 channels in all, in pages of 2: drawing a row not loaded yet loads its page
        assertEquals(7, tv.channelAdapter.getCount());
        // Four rows means pages 1 and 2 are in. Drawing row 4 then asks for page 3, which holds
        // rows 4 and 5, so the count reaches 6.
        waitFor(() -> tv.channelAdapter.category.channels.size() >= 4);
        tv.channelAdapter.getView(4, null, tv.chanList);
        waitFor(() -> tv.channelAdapter.category.channels.size() >= 6);
        // The page parameter is 1-based: row 4 with page size 2 falls in page "3".
        assertNotNull(sentPage("itv", "3"));
        // Index 3 came from page 2 and index 5 from page 3, so both pages were stored at their
        // right positions.
        assertEquals("Sport One", tv.channelAdapter.category.channels.get(3).name);
        assertEquals("Cartoon Time", tv.channelAdapter.category.channels.get(5).name);
    }

    @Test
    public void lockedGenreAsksForTheParentalPin() throws Exception {
        XIjkPlayerActivity tv = startLiveTv();
        // Row 5 is a censored genre, so choosing it opens a PIN dialog instead of loading
        // channels.
        selectGenre(tv, 5); // "For adults", censored

        Dialog pin = ShadowDialog.getLatestDialog();
        enterPin(pin, "1234");
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());

        // Only StalkerApi.parentalPin closes the dialog. After that, the genre's single channel is
        // loaded with that genre's id in the request.
        enterPin(pin, StalkerApi.parentalPin);
        assertFalse(pin.isShowing());
        waitFor(() -> tv.channelAdapter.category.channels.size() == 1);
        assertEquals("Night Lounge", tv.channelAdapter.category.channels.get(0).name);
        assertEquals("9", sent("itv", "get_ordered_list").param("genre"));
    }

    @Test
    public void channelRowShowsEpgAndAClickPlaysWithTheMagHeaders() throws Exception {
        XIjkPlayerActivity tv = startLiveTv();

        // the first channel plays at start; it has a temporary link, so create_link comes first
        waitFor(() -> requestsTo("/live/mag1/mag1pass/101.ts") > 0);
        assertNotNull(sent("itv", "create_link"));
        PortalServer.Request stream = lastTo("/live/mag1/mag1pass/101.ts");
        // The stream request itself must carry the box's User-Agent and X-User-Agent, not just the
        // portal calls.
        assertTrue(stream.header("User-Agent").contains("MAG200 stbapp"));
        assertEquals("Model: MAG250; Link: Ethernet", stream.header("X-User-Agent"));
        assertNotNull(sent("watchdog", "get_events"));

        // the row: number, name, current programme and its length once the short EPG is in
        ChannelItem city = tv.channelAdapter.category.channels.get(1);
        // The short EPG arrives asynchronously. Until durationText is filled, the row would be
        // drawn without its programme length.
        waitFor(() -> !city.durationText.isEmpty());
        View row = tv.channelAdapter.getView(1, null, tv.chanList);
        // The number shown is 1-based: index 1 shows "2".
        assertEquals("2", text(row, R.id.chan_number));
        assertEquals("City News 24", text(row, R.id.chan_name));
        // The EPG line is the current programme with a "  - " prefix.
        assertEquals("  - " + city.curPlaying, text(row, R.id.chan_epg));
        assertTrue(text(row, R.id.prog_duration).endsWith(" min."));

        // highlighting the row shows its short EPG in the preview (once the playing channel's is in)
        waitFor(() -> tv.viewingChannelProgram.getText().length() > 0);
        select(tv.chanList, 1);
        assertEquals("City News 24", tv.viewingChannelText.getText().toString());
        // The regex accepts either of two programme names at the end of the preview text.
        waitFor(() -> tv.viewingChannelProgram.getText().toString().matches(".*(City News|Traffic)$"));

        // a click plays it (the stand-in is on localhost, so its links go through create_link
        // too); a second click on the playing channel goes fullscreen
        click(tv.chanList, 1);
        waitFor(() -> tv.currentChannel.name.equals("City News 24") && tv.videoView.isPlaying());
        // Exactly one fetch shows the click started the stream once, with no repeated attempt.
        assertEquals(1, requestsTo("/live/mag1/mag1pass/102.ts"));
        // A click on the channel that is already playing switches to fullscreen instead of
        // reloading it.
        click(tv.chanList, 1);
        assertTrue(tv.isFullscreen);
    }

    @Test
    public void fullscreenKeysChangeChannelAndCycleTheInfoPanel() throws Exception {
        XIjkPlayerActivity tv = startLiveTv();
        // right from the genres and from a channel row: the focus stays on the channel list
        tv.catList.requestFocusFromTouch();
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        assertTrue(tv.chanList.isFocused());
        // A second right press from a channel row is not handled and finds no view further right,
        // so focus stays on the channel list.
        press(tv, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
        assertTrue(tv.chanList.isFocused());
        waitFor(() -> tv.currentChannel != null); // the first channel has started
        click(tv.chanList, 1);
        waitFor(() -> tv.currentChannel.name.equals("City News 24") && tv.videoView.isPlaying());
        // Fullscreen requires the clicked channel to be the current one, hence the wait before the
        // second click.
        click(tv.chanList, 1);
        assertTrue(tv.isFullscreen);

        // info key: panel -> panel with full EPG -> hidden -> panel with full EPG
        assertEquals(View.VISIBLE, tv.channelInfoLayout.getVisibility());
        tv.onKeyDown(AppConfig.infoKey, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.infoKey));
        assertEquals(View.VISIBLE, tv.fullEpgLayout.getVisibility());
        tv.onKeyDown(AppConfig.infoKey, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.infoKey));
        assertEquals(View.GONE, tv.channelInfoLayout.getVisibility());
        assertEquals(View.GONE, tv.fullEpgLayout.getVisibility());
        tv.onKeyDown(AppConfig.infoKey, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.infoKey));
        assertEquals(View.VISIBLE, tv.channelInfoLayout.getVisibility());
        assertEquals(View.VISIBLE, tv.fullEpgLayout.getVisibility());

        // up = next channel, down and the channel-down key = previous
        tv.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        waitFor(() -> tv.currentChannel.name.equals("Business Today"));
        assertEquals(1, requestsTo("/live/mag1/mag1pass/103.ts"));
        tv.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        waitFor(() -> tv.currentChannel.name.equals("City News 24"));
        // After down returns to City News 24, AppConfig.channelUpKey moves to Business Today
        // again.
        tv.onKeyDown(AppConfig.channelUpKey, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.channelUpKey));
        waitFor(() -> tv.currentChannel.name.equals("Business Today"));
    }

    @Test
    public void favouritesAreAddedAndListedInTheFavouritesGenre() throws Exception {
        XIjkPlayerActivity tv = startLiveTv();
        ChannelItem city = tv.channelAdapter.category.channels.get(1);

        // the MENU dialog's favourite button
        new MenuFavoriteToggleListener(tv, city, new Dialog(tv)).onClick(null);
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.favouriteIds.contains(city.id));

        // Row 1 is the Favourites genre. Selecting it puts the player in favourites mode, listing
        // only the favourite channels.
        selectGenre(tv, 1);
        assertTrue(tv.favouritesMode);
        assertEquals(1, tv.chanList.getAdapter().getCount());
        assertEquals("City News 24", ((ChannelItem) tv.chanList.getAdapter().getItem(0)).name);
        // The second number in the count follows the list: "(1/1)" here and "(1/0)" after removal.
        assertEquals("(1/1)", tv.channelsCount.getText().toString());

        // in the Favourites genre the button removes it
        new MenuFavoriteToggleListener(tv, tv.favouriteChannels.get(0), new Dialog(tv)).onClick(null);
        assertEquals("Removed From Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tv.chanList.getAdapter().getCount());
        assertEquals("(1/0)", tv.channelsCount.getText().toString());
    }

    @Test
    public void tvGuideOpensTheChannelsListingAndComingBackReplays() throws Exception {
        XIjkPlayerActivity tv = startLiveTv();
        waitFor(() -> tv.currentChannel != null);
        // Selecting row 0 makes channel 101 the selected channel, which is the one the guide opens
        // for.
        select(tv.chanList, 0);

        tv.onKeyDown(AppConfig.guideKey, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.guideKey));
        ShadowActivity.IntentForResult guide = startedForResult(tv, EpgListingsActivity.class);
        // The guide is started for a result with request code 7 and the channel id in the "chid"
        // extra.
        assertEquals(7, guide.requestCode);
        assertEquals(101, guide.intent.getIntExtra("chid", 0));

        // the options dialog's TV Guide button opens the same screen
        new PlayerTvGuideClickListener(tv, tv.selectedChannel, new Dialog(tv)).onClick(null);
        assertEquals(101, startedForResult(tv, EpgListingsActivity.class).intent.getIntExtra("chid", 0));

        // Counts stream fetches before the result is delivered, so a replay is detected as a new
        // fetch of 101.ts.
        int streams = requestsTo("/live/mag1/mag1pass/101.ts");
        // A cancelled result from the guide must make the player request the current channel's
        // stream again.
        shadowOf(tv).receiveResult(guide.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> requestsTo("/live/mag1/mag1pass/101.ts") > streams);
    }

    @Test
    public void epgListingShowsDaysAndProgrammesAndPlaysCatchUp() throws Exception {
        XIjkPlayerActivity tv = startLiveTv();
        select(tv.chanList, 0);
        tv.onKeyDown(AppConfig.guideKey, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.guideKey));
        Intent open = startedForResult(tv, EpgListingsActivity.class).intent;

        // The listing screen is built from the exact intent the player sent, so it reads the same
        // "chid".
        EpgListingsActivity listing = Robolectric.buildActivity(EpgListingsActivity.class, open).setup().get();
        waitFor(() -> listing.programAdapter != null);
        // The listing asks for the channel's archive link as well as its EPG, and shows more than
        // one day.
        assertNotNull(sent("tv_archive", "get_link_for_channel"));
        assertEquals("101", sent("itv", "get_epg_info").param("ch_id"));
        assertTrue(listing.dayList.getAdapter().getCount() > 1);
        assertTrue(listing.programList.getAdapter().getCount() > 0);

        // another day, then a programme of it plays its timeshift stream in the movie player
        click(listing.dayList, 1);
        assertTrue(listing.programList.getAdapter().getCount() > 0);
        click(listing.programList, 0);
        ShadowActivity.IntentForResult play = startedForResult(listing, ExoNewMoviesPlayerActivity.class);
        // The catch-up stream opens the movie player for a result with request code 7645.
        assertEquals(7645, play.requestCode);
        String url = play.intent.getStringExtra("url");
        // Only the prefix and suffix are checked, because the path between them is built from the
        // programme's time.
        assertTrue(url, url.startsWith(AppConfig.serverUrl + "/timeshift/mag1/mag1pass/"));
        assertTrue(url, url.endsWith("/101.ts"));
    }

    @Test
    public void portalThatRefusesTheMacLoadsNothing() throws Exception {
        // A box the portal does not know: get_profile is sent, but the login is refused.
        StalkerApi.setMacAddress("00%3A1A%3A79%3A00%3A00%3A99");
        XIjkPlayerActivity tv = Robolectric.buildActivity(XIjkPlayerActivity.class).setup().get();
        waitFor(() -> sent("stb", "get_profile") != null);
        // Two seconds of looper time leave room for any follow-up call, so the nulls below show
        // that nothing was sent, not that it was still pending.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertNull(sent("itv", "get_genres"));
        assertTrue(AppState.categories().isEmpty());
        assertNull(tv.channelAdapter);
        assertNull(tv.currentChannel);
    }

    @Test
    public void afterARefusedLoginTheGenresLoadOnceTheBoxIsKnown() throws Exception {
        StalkerApi.setMacAddress("00%3A1A%3A79%3A00%3A00%3A99");
        XIjkPlayerActivity tv = Robolectric.buildActivity(XIjkPlayerActivity.class).setup().get();
        waitFor(() -> sent("stb", "get_profile") != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // the operator adds the box; coming back to the screen with no genres loads them
        StalkerApi.setMacAddress(MAC);
        // Request code 100 with no genres loaded makes the player load them again, now with a
        // known box.
        tv.onActivityResult(100, Activity.RESULT_OK, null);
        waitFor(() -> tv.channelAdapter != null && !tv.channelAdapter.category.channels.isEmpty());
        assertEquals(6, tv.catList.getAdapter().getCount());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void leavingThePlayerDropsTheReplayOfAFailedStream() throws Exception {
        // the stream server refuses the box's streams: each error plays the channel again 4 s later
        List<Map<String, Object>> streamAccounts = (List<Map<String, Object>>) ((Map<String, Object>) server.data().get("xtream")).get("accounts");
        // Setting account 1 of the "xtream" data to "Disabled" makes the server refuse the box's
        // streams, so playback fails.
        streamAccounts.get(1).put("status", "Disabled");
        ActivityController<XIjkPlayerActivity> screen = Robolectric.buildActivity(XIjkPlayerActivity.class).setup();
        XIjkPlayerActivity tv = screen.get();
        waitFor(() -> tv.playbackError);
        // Stream fetches counted once the first error is seen. No fetch may follow after the
        // screen is destroyed.
        int streams = requestsTo("/live/mag1/mag1pass/101.ts");

        screen.pause().stop().destroy();
        // 20 rounds of 500 ms give 10 seconds of looper time, well past the 4-second replay delay,
        // with real sleeps in case a fetch would run off the main thread.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(streams, requestsTo("/live/mag1/mag1pass/101.ts"));
    }

    // ------------------------------------------------------------------ VOD and series (issue 11)

    @Test
    public void movieGridLogsInListsGroupsPagesAndSearches() throws Exception {
        // Pages of 2 split the 5 movies into pages 1 to 3, so cell 4 lies in page 3.
        setPageSize(2);
        MoviesGridActivity grid = startGrid();

        // Four group rows, with "All" first among the movie groups.
        assertEquals(4, grid.categoryList.getAdapter().getCount());
        assertEquals("All", AppState.getMovieGroups().get(0).name);
        assertEquals(5, grid.movieAdapter.getCount());

        // in pages of 2: a cell not loaded yet loads its page; a loaded cell shows name and date
        waitFor(() -> AppState.allMovies.size() >= 4);
        grid.movieAdapter.getView(4, null, grid.movieGrid);
        waitFor(() -> AppState.allMovies.size() == 5);
        assertNotNull(sentPage("vod", "3"));
        View cell = grid.movieAdapter.getView(0, null, grid.movieGrid);
        assertEquals("Desert Run", text(cell, R.id.label));
        assertFalse(text(cell, R.id.pub_date).isEmpty());

        // choosing a group names it in the header and shows its movies after the settle time
        grid.firstSelectionDone = true;
        select(grid.categoryList, 1);
        // The header changes at once on selection. The movie list only switches after one second
        // of looper time.
        assertEquals("Group  |  Films", grid.categoryText.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> "31".equals(grid.movieAdapter.movieGroup.id) && sent("vod", "get_ordered_list").param("category").equals("31"));

        // search asks the portal
        grid.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_et)).setText("harbour");
        search.findViewById(R.id.search_ok_button).performClick();
        waitFor(() -> grid.movieAdapter.movieGroup.searchResult && grid.movieAdapter.movieGroup.movies.size() == 1);
        // The search goes to the portal with the typed text and stays within the current group,
        // category 31.
        assertEquals("harbour", sent("vod", "get_ordered_list").param("search"));
        assertEquals("31", sent("vod", "get_ordered_list").param("category"));
        assertEquals("Harbour Chase", grid.movieAdapter.movieGroup.movies.get(0).name);
    }

    @Test
    public void lockedGroupRefusesAWrongPin() throws Exception {
        MoviesGridActivity grid = startGrid();
        grid.firstSelectionDone = true;
        // Row 3 is the censored group. As with live TV, a wrong PIN keeps the dialog open.
        select(grid.categoryList, 3); // "For adults", censored
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Dialog pin = ShadowDialog.getLatestDialog();
        enterPin(pin, "1111");
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        enterPin(pin, StalkerApi.parentalPin);
        assertFalse(pin.isShowing());
        // After the right PIN, the adapter switches to group 39 and its movies load.
        waitFor(() -> "39".equals(grid.movieAdapter.movieGroup.id) && !grid.movieAdapter.movieGroup.movies.isEmpty());
        assertEquals("Midnight Suite", grid.movieAdapter.movieGroup.movies.get(0).name);
    }

    @Test
    public void portalErrorShowsTheErrorDialog() throws Exception {
        // Nothing listens on port 1, so the connection is refused and the grid shows its error
        // dialog.
        ApiSession.host = "localhost:1"; // nothing listens there
        MoviesGridActivity grid = Robolectric.buildActivity(MoviesGridActivity.class).setup().get();
        waitFor(() -> grid.errorDialog != null && grid.errorDialog.isShowing());
        // The dialog's text is collected from its whole view tree, because its layout is not
        // referenced here.
        assertTrue(texts(grid.errorDialog.getWindow().getDecorView()).contains("Error"));
    }

    @Test
    public void expiredAccountShowsAccountExpired() throws Exception {
        // Account ...:02 logs in as expired. AppConfig.accountStatus becomes 1, and no category
        // request is sent after that.
        StalkerApi.setMacAddress("00%3A1A%3A79%3A00%3A00%3A02");
        MoviesGridActivity grid = Robolectric.buildActivity(MoviesGridActivity.class).setup().get();
        waitFor(() -> grid.errorDialog != null && grid.errorDialog.isShowing());
        assertEquals(1, AppConfig.accountStatus);
        assertTrue(texts(grid.errorDialog.getWindow().getDecorView()).contains("Account Expired"));
        assertNull(sent("vod", "get_categories"));
    }

    @Test
    public void movieDetailShowsTheMovieAndPlayResolvesTheLink() throws Exception {
        MoviesGridActivity grid = startGrid();
        Intent open = openMovie(grid, "Harbour Chase", MoviesSingleActivity.class);

        MoviesSingleActivity detail = Robolectric.buildActivity(MoviesSingleActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Harbour Chase", text(root, R.id.movie_name_is));
        assertEquals("PG - 16+", text(root, R.id.age));
        assertEquals("PG-13", text(root, R.id.mpaa));
        assertEquals("A harbour pilot chases smugglers through the night.", text(root, R.id.description));
        // The rating is compared with a tolerance of 0.3 rather than exactly.
        assertEquals(3.55f, ((android.widget.RatingBar) root.findViewById(R.id.rating_bar)).getRating(), 0.3f);

        detail.findViewById(R.id.play_movie_button).performClick();
        Intent play = started(detail, ExoNewMoviesPlayerActivity.class);
        // The movie's cmd is resolved through create_link. The player gets the URL that the portal
        // answered.
        assertEquals("/media/1101.mpg", sent("vod", "create_link").param("cmd"));
        assertEquals(AppConfig.serverUrl + "/movie/mag1/mag1pass/1101.mp4", play.getStringExtra("url"));
        assertEquals("stalkerplay", play.getStringExtra("portal"));
        // Starting playback also records the movie in FavoritesDb under the server-URL key set in
        // setUp.
        assertTrue(new FavoritesDb(detail).contains(1101, AppConfig.favouritesKey));
    }

    @Test
    public void lockedMovieAsksForTheParentalPin() throws Exception {
        MoviesGridActivity grid = startGrid();
        MoviesSingleActivity detail = Robolectric.buildActivity(MoviesSingleActivity.class,
                openMovie(grid, "Midnight Suite", MoviesSingleActivity.class)).setup().get();

        detail.findViewById(R.id.play_movie_button).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        enterPin(pin, "9999");
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        // A wrong PIN must not resolve the link: no create_link request is sent until the right
        // PIN is entered.
        assertNull(sent("vod", "create_link"));
        enterPin(pin, StalkerApi.parentalPin);
        Intent play = started(detail, ExoNewMoviesPlayerActivity.class);
        assertEquals(AppConfig.serverUrl + "/movie/mag1/mag1pass/3901.mp4", play.getStringExtra("url"));
    }

    @Test
    public void movieWithEpisodesPlaysAnEpisodeAndRecordsIt() throws Exception {
        MoviesGridActivity grid = startGrid();
        Intent open = openMovie(grid, "Coast Guard", MoviesDramaDetailActivity.class);

        MoviesDramaDetailActivity drama = Robolectric.buildActivity(MoviesDramaDetailActivity.class, open).setup().get();
        GridView episodes = (GridView) drama.findViewById(R.id.episodes_gridview);
        assertEquals(3, episodes.getAdapter().getCount());
        // Episode rows are newest first, so index 0 is episode 3. The create_link "series"
        // parameter and the URL both carry that episode number.
        click(episodes, 0); // the list is newest first: episode 3

        Intent play = started(drama, ExoNewMoviesPlayerActivity.class);
        assertEquals("3", sent("vod", "create_link").param("series"));
        assertEquals(AppConfig.serverUrl + "/series/mag1/mag1pass/3201_e3.mp4", play.getStringExtra("url"));
        // The player's title is the movie name joined to the episode number with an underscore.
        assertEquals("Coast Guard_3", play.getStringExtra("name"));
        assertTrue(new FavoritesDb(drama).contains(3201, AppConfig.favouritesKey));
    }

    @Test
    public void dramaWithAnImageIdShowsItsBackdrop() throws Exception {
        MoviesGridActivity grid = startGrid();
        Intent open = openMovie(grid, "Desert Run", MoviesVivaDramaDetailActivity.class);

        MoviesVivaDramaDetailActivity viva = Robolectric.buildActivity(MoviesVivaDramaDetailActivity.class, open).setup().get();
        assertEquals("Desert Run", text(viva.getWindow().getDecorView(), R.id.movie_name_is));
        // The backdrop request goes to the same local server and is expected exactly once.
        waitFor(() -> requestsTo("/3/movie/9001/images") == 1);

        viva.findViewById(R.id.play_movie_button).performClick();
        Intent play = started(viva, ExoNewMoviesPlayerActivity.class);
        assertEquals(AppConfig.serverUrl + "/movie/mag1/mag1pass/1102.mkv", play.getStringExtra("url"));
    }

    /** A portal that takes requests and answers none until it is closed, when they fail. */
    static ServerSocket silentPortal() throws IOException {
        // A ServerSocket that never calls accept takes connections into its backlog and sends
        // nothing back. Only ApiSession.host moves, so AppConfig.serverUrl still points at the
        // running server. The caller must close it.
        ServerSocket silent = new ServerSocket(0);
        ApiSession.host = "localhost:" + silent.getLocalPort();
        return silent;
    }

    /** The thread running that class's code (waiting for it); what it throws goes to thrown. */
    Thread threadIn(String cls, List<Throwable> thrown) throws InterruptedException {
        Thread[] found = new Thread[1];
        // Scans every live thread's stack for a frame whose class name ends with cls, which finds
        // the loader while its request is blocked.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> Arrays.stream(t.getValue())
                .anyMatch(f -> f.getClassName().endsWith(cls)) && (found[0] = t.getKey()) != null));
        // The handler collects what the thread throws into the caller's list, instead of the
        // exception only being printed by the default handler.
        found[0].setUncaughtExceptionHandler((t, e) -> thrown.add(e));
        return found[0];
    }

    /** Plays on the screen, then leaves it before the link answers, or once it has (answered) before
     *  the UI thread takes the result; what the loader threw. */
    List<Throwable> leaveWhileTheLinkLoads(ActivityController<?> screen, Runnable play, String loader, boolean answered) throws Exception {
        // A Vector because the loader thread adds to it while the test thread later reads it.
        List<Throwable> thrown = new Vector<>();
        Thread thread;
        // Closing the silent socket at the end of this block is what makes the loader's pending
        // request fail, so the thread can finish.
        try (ServerSocket slow = silentPortal()) {
            play.run();
            thread = threadIn(loader, thrown);
            // When answered is false, the screen is destroyed while the request is still blocked,
            // and the socket closes only afterwards.
            if (!answered)
                screen.pause().stop().destroy();
        }
        // Joining guarantees the loader has finished, and anything it threw has been recorded,
        // before the result is checked.
        thread.join();
        // When answered is true, the request has already failed and the loader has ended. The
        // screen is destroyed before the main looper runs what the loader posted.
        if (answered)
            screen.pause().stop().destroy();
        // Runs whatever the loader posted to the UI thread, now that the screen is gone.
        ShadowLooper.idleMainLooper();
        return thrown;
    }

    @Test
    public void leavingADetailScreenWhileItsLinkLoadsOpensNothing() throws Exception {
        MoviesGridActivity grid = startGrid();
        // Both orders of leaving are tried for both detail screens.
        for (boolean answered : new boolean[] {false, true}) {
            ActivityController<MoviesSingleActivity> single = Robolectric.buildActivity(MoviesSingleActivity.class,
                    openMovie(grid, "Harbour Chase", MoviesSingleActivity.class)).setup();
            // An empty Vector prints as "[]", so this asserts that the loader threw nothing.
            assertEquals("[]", leaveWhileTheLinkLoads(single, () -> single.get().findViewById(R.id.play_movie_button).performClick(),
                    "MoviesDetailFragment$StreamLoader", answered).toString());
            ActivityController<MoviesDramaDetailActivity> drama = Robolectric.buildActivity(MoviesDramaDetailActivity.class,
                    openMovie(grid, "Coast Guard", MoviesDramaDetailActivity.class)).setup();
            assertEquals("[]", leaveWhileTheLinkLoads(drama, () -> click((GridView) drama.get().findViewById(R.id.episodes_gridview), 0),
                    "MovieDramaDetailFragment$StreamLoader", answered).toString());
        }
        // Drains the started-activity queue read through the grid's shadow and checks that no
        // player screen is among the intents.
        for (Intent i; (i = shadowOf(grid).getNextStartedActivity()) != null; )
            assertFalse(i.toString(), i.getComponent().getClassName().endsWith("PlayerActivity"));
    }

    @Test
    public void rotatedDetailScreensKeepOneDetail() throws Exception {
        MoviesGridActivity grid = startGrid();
        ActivityController<MoviesDramaDetailActivity> drama = Robolectric.buildActivity(MoviesDramaDetailActivity.class,
                openMovie(grid, "Coast Guard", MoviesDramaDetailActivity.class)).setup();
        // After recreation, exactly one detail fragment must be in the fragment manager, so none
        // was added a second time.
        drama.recreate();
        assertEquals(1, drama.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.valvatra.controller.MovieDramaDetailFragment).count());
        ActivityController<MoviesSingleActivity> single = Robolectric.buildActivity(MoviesSingleActivity.class,
                openMovie(grid, "Harbour Chase", MoviesSingleActivity.class)).setup();
        single.recreate();
        assertEquals(1, single.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.valvatra.controller.MoviesDetailFragment).count());
    }

    @Test
    public void searchBeforeAnyGroupIsShownIsDropped() throws Exception {
        // With the portal silent, no group is ever shown, so a search has nothing to apply to.
        try (ServerSocket slow = silentPortal()) {
            MoviesGridActivity grid = Robolectric.buildActivity(MoviesGridActivity.class).setup().get();
            grid.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            Dialog search = ShadowDialog.getLatestDialog();
            ((EditText) search.findViewById(R.id.search_et)).setText("harbour");
            search.findViewById(R.id.search_ok_button).performClick();
            // The search is dropped rather than stored: searchQuery stays null.
            assertNull(grid.searchQuery);
        }
    }

    @Test
    public void seriesGridOpensBothKindsOfSeriesAndPlaysAnEpisode() throws Exception {
        TvSeriesNewGridActivity series = Robolectric.buildActivity(TvSeriesNewGridActivity.class).setup().get();
        // The series grid is filled asynchronously. Two series are expected.
        waitFor(() -> series.seriesGrid.getAdapter().getCount() == 2);

        // a series with a cmd: its episodes
        click(series.seriesGrid, 0);
        ShadowActivity.IntentForResult open = startedForResult(series, TvSeriesDetailActivity.class);
        // The "seriesnumber" extra carries the series name here.
        assertEquals("Coast Guard", open.intent.getStringExtra("seriesnumber"));
        TvSeriesDetailActivity detail = Robolectric.buildActivity(TvSeriesDetailActivity.class, open.intent).setup().get();
        GridView episodes = (GridView) detail.findViewById(R.id.episodes_gridview);
        assertEquals(3, episodes.getAdapter().getCount());
        click(episodes, 0);
        // In this screen, episode index 0 plays episode 1.
        assertEquals(AppConfig.serverUrl + "/series/mag1/mag1pass/4101_e1.mp4", started(detail, ExoNewMoviesPlayerActivity.class).getStringExtra("url"));

        // a series without one: the older kind, by season id
        click(series.seriesGrid, 1);
        // The second series has no cmd, so a different detail screen opens, given the series id in
        // "seasonid".
        open = startedForResult(series, TvSeriesOldStalkerDetailActivity.class);
        assertEquals("4102", open.intent.getStringExtra("seasonid"));
        TvSeriesOldStalkerDetailActivity old = Robolectric.buildActivity(TvSeriesOldStalkerDetailActivity.class, open.intent).setup().get();
        GridView oldEpisodes = (GridView) old.findViewById(R.id.episodes_gridview);
        // That screen loads its episodes itself, so the test waits for both rows. The rows are
        // plain strings.
        waitFor(() -> oldEpisodes.getAdapter().getCount() == 2);
        assertEquals("Episode 2 - Season 1", oldEpisodes.getAdapter().getItem(1));
        click(oldEpisodes, 1);
        String url = started(old, ExoNewMoviesPlayerActivity.class).getStringExtra("url");
        // The episode is resolved through create_link with the series cmd and the episode number
        // 2.
        assertTrue(sent("vod", "create_link").param("cmd").startsWith("/media/4102"));
        assertEquals("2", sent("vod", "create_link").param("series"));
        assertTrue(url, url.startsWith(AppConfig.serverUrl + "/series/mag1/mag1pass/4102"));
    }
}
