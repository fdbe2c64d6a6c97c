/*
 * Robolectric tests drive the phone and TV movie screens, their detail screens and the movie
 * player against a PortalServer started fresh for each test. Each test builds an activity, then
 * uses waitUntil to poll the main looper until Volley answers have filled the lists, and checks
 * adapters, dialogs, toasts and started intents. The count, sent and requested helpers read the
 * server's request log, so a test can prove that a request was or was not made. startPortal points
 * every AppConfig URL key at the new server and initializes AppData before any test builds an
 * activity.
 */
package com.media.valvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.MovieItem;
import app.valvatra.controller.storage.FavoritesStore;
import app.valvatra.controller.storage.HistoryStore;
import portal.PortalServer;

/** Issue 8: the Xtream movie screens and the movie player, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /**
     * Tests that stop this server start a new one before they return, so stopPortal finds a
     * running instance to stop.
     */
    PortalServer server;

    @Before
    public void startPortal() {
        // Port 0 lets the system pick a free port, which port() reads back to build the URL.
        server = PortalServer.start(0);
        pointAt("http://localhost:" + server.port());
        // Runs after pointAt, once the URL keys already name this test's server.
        AppData.initialize();
    }

    @After
    public void stopPortal() {
        server.stop();
    }

    /**
     * The same URL serves as server address, category key prefix and favourites key, so hidden
     * categories and favourites are keyed per portal; longPressAddsFavourite relies on this when
     * another portal's URL finds no favourites.
     */
    static void pointAt(String url) {
        AppConfig.serverUrl = url;
        AppConfig.categoryKeyPrefix = url;
        AppConfig.favouritesKey = url;
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds of wall time; each round drains the main looper, checks the
        // condition, then sleeps 50 ms so network threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                // Boolean.TRUE.equals counts a null result as not yet met.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views or adapters not there yet
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets pending answers arrive for a while (for checks that something did not happen). */
    static void settle() throws Exception {
        // Twenty rounds of 50 ms plus looper work give about one second, so a check made after
        // settle rests on no answer arriving within that time.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static List<String> rows(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Movie rows give their name; any other item, such as a category row, is turned to
            // text with String.valueOf for comparison.
            out.add(item instanceof MovieItem ? ((MovieItem) item).name : String.valueOf(item));
        }
        return out;
    }

    static List<String> names(List<MovieItem> movies) {
        List<String> out = new ArrayList<>();
        for (MovieItem movie : movies) {
            out.add(movie.name);
        }
        return out;
    }

    /** Clicks a list row with the row's own view, as a user would. */
    static void clickRow(AdapterView<?> list, int position) {
        // Builds the row view from the adapter with no recycled view and passes the position as
        // the id too, so the list's click listener runs as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    boolean sent(String action, String key, String value) {
        return count(action, key, value) > 0;
    }

    /**
     * With a null key, every request with that action counts; otherwise the named parameter must
     * also equal value. For example, count("get_vod_info", "vod_id", "1101") counts only the info
     * requests for that one id.
     */
    int count(String action, String key, String value) {
        int n = 0;
        for (PortalServer.Request r : server.requests()) {
            if (action.equals(r.param("action")) && (key == null || value.equals(r.param(key)))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Compares the whole path exactly, so the player test sees that this one stream file was
     * fetched.
     */
    boolean requested(String path) {
        for (PortalServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    static MovieItem movie(String id, String name) {
        MovieItem movie = new MovieItem();
        movie.streamId = id;
        movie.name = name;
        return movie;
    }

    /**
     * Builds and resumes the phone screen, then waits until the adapter exists and the three
     * movies of the opening list have arrived.
     */
    MoviesMobileActivity phoneScreen() throws Exception {
        final MoviesMobileActivity activity = Robolectric.buildActivity(MoviesMobileActivity.class).setup().get();
        waitUntil(() -> activity.movieArrayAdapter != null && activity.movies.size() == 3);
        return activity;
    }

    // job 1: Favourites, History, then the portal's categories; hidden ones left out
    @Test
    public void categoryListLeavesOutHiddenCategories() throws Exception {
        // Blocks the category under the same prefixed key in the movie table before the screen is
        // built, so the first category load already leaves it out.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).blockCategory(AppConfig.categoryKeyPrefix + "Comedy", "movieptable");
        MoviesMobileActivity activity = phoneScreen();
        assertEquals(List.of("Favourites", "History", "Action", "XXX Adult Movies"), rows(activity.categoryList.getAdapter()));
    }

    // job 1: an adult category asks for the PIN (the old rows leave the grid); a wrong PIN is
    // refused, the right one loads it
    @Test
    public void adultCategoryAsksForPin() throws Exception {
        MoviesMobileActivity activity = phoneScreen();
        // Row 4 is the fifth row: after Favourites, History, Action and Comedy comes the adult
        // category.
        clickRow(activity.categoryList, 4);
        // The grid is emptied at once on the tap, before any PIN is entered.
        assertEquals(0, activity.movieGrid.getCount());
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.lock_et)).setText("0000");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        // About a second of waiting shows that no stream request for category 19 follows the
        // refused PIN.
        settle();
        assertFalse(sent("get_vod_streams", "category_id", "19"));

        ((EditText) pin.findViewById(R.id.lock_et)).setText(AppConfig.parentPassword);
        pin.findViewById(R.id.lock_ok_button).performClick();
        // The right PIN closes the dialog, and only then are the category's movies fetched.
        assertFalse(pin.isShowing());
        waitUntil(() -> names(activity.movies).equals(List.of("Midnight Suite")));
    }

    // job 2: the poster grid newest first; the info panel and the counter (TV/tablet screen, here a
    // TV); a selection asks through the app's one request queue; a tapped category drops the old rows
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void tvGridNewestFirstWithInfoPanel() throws Exception {
        // Sets the television mode type on the UI mode service as well, so both the resource
        // qualifiers and the mode service report a TV.
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        final MoviesOneActivity activity = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        waitUntil(() -> activity.movieAdapter != null && activity.movies.size() == 3);
        // The expected order is not alphabetical with or without case: lower-case ice Breakers
        // sits between Desert Run and Harbour Chase.
        assertEquals(List.of("Desert Run", "ice Breakers", "Harbour Chase"), names(activity.movies));
        assertEquals(List.of("Favourites", "History", "Action", "Comedy", "XXX Adult Movies"), rows(activity.categoryList.getAdapter()));

        // Counts Volley dispatcher threads before and after a selection; an equal count shows the
        // selection used the existing request queue, since a newly started queue would add
        // dispatcher threads.
        long dispatchers = volleyDispatchers();
        // Calls the selection listener directly for position 1, the second movie; the counter
        // shows position plus one over the list size, 1 + 1 = 2 of 3.
        activity.movieGrid.getOnItemSelectedListener().onItemSelected(activity.movieGrid, null, 1, 1);
        assertEquals(dispatchers, volleyDispatchers());
        assertEquals("2 / 3", activity.movieCountView.getText().toString());
        // Title and genre come from the info answer, hence the wait before reading them.
        waitUntil(() -> activity.titleView.getText().toString().equals("ice Breakers"));
        assertEquals("Action / Adventure", activity.genreView.getText().toString());
        assertTrue(sent("get_vod_info", "vod_id", "1103"));

        // right from the groups shows the info panel, whole on the screen
        activity.categoryList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        int[] at = new int[2];
        activity.infoLayout.getLocationOnScreen(at);
        assertTrue(at[0] > 0 && at[0] + activity.infoLayout.getWidth() <= activity.getWindow().getDecorView().getWidth());

        // Row 3 is Comedy here, as nothing is hidden; the grid empties at once on the tap.
        clickRow(activity.categoryList, 3);
        assertEquals(0, activity.movieGrid.getCount());
    }

    static long volleyDispatchers() {
        // Only threads alive at this moment are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    // job 3: search filters by name, case-insensitive, and does not empty the list it searches
    @Test
    public void searchFiltersByName() throws Exception {
        MoviesMobileActivity activity = phoneScreen();
        // ICE finds ice Breakers, so case is ignored; the next search still finds Desert Run, so
        // the first search did not shrink the list it searches.
        MoviesMobileActivity.runSearch(activity, "ICE");
        assertEquals(List.of("ice Breakers"), names(activity.movies));
        MoviesMobileActivity.runSearch(activity, "desert");
        assertEquals(List.of("Desert Run"), names(activity.movies));
    }

    // job 4: long press adds a favourite; the Favourites row lists it, per portal
    @Test
    public void longPressAddsFavourite() throws Exception {
        MoviesMobileActivity activity = phoneScreen();
        // Long press on position 0, Desert Run, then the okay button adds it.
        activity.movieGrid.getOnItemLongClickListener().onItemLongClick(activity.movieGrid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());

        // Row 0 is Favourites.
        clickRow(activity.categoryList, 0);
        assertEquals(List.of("Desert Run"), names(activity.movies));
        // Favourites are stored under the portal's URL, so another portal's URL lists none.
        assertTrue(new FavoritesStore(activity).getFavorites("http://another.portal").isEmpty());

        // The same long press and okay inside the Favourites list removes the entry, leaving the
        // list empty.
        activity.movieGrid.getOnItemLongClickListener().onItemLongClick(activity.movieGrid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        assertTrue(activity.movies.isEmpty());
    }

    // job 4: the History row lists the movies played newest first; long press deletes one
    @Test
    public void historyNewestFirstAndLongPressDeletes() throws Exception {
        MoviesMobileActivity activity = phoneScreen();
        HistoryStore history = new HistoryStore(activity);
        // Harbour Chase goes in first and Desert Run second, so newest first puts Desert Run on
        // top.
        history.addToHistory(movie("1101", "Harbour Chase"), AppConfig.serverUrl);
        history.addToHistory(movie("1102", "Desert Run"), AppConfig.serverUrl);

        clickRow(activity.categoryList, 1);
        assertEquals(List.of("Desert Run", "Harbour Chase"), names(activity.movies));

        activity.movieGrid.getOnItemLongClickListener().onItemLongClick(activity.movieGrid, null, 0, 0);
        // dialog_yes confirms deleting row 0, Desert Run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(List.of("Harbour Chase"), names(activity.movies));
    }

    // jobs 5 and 4: a grid click opens the phone detail; Play adds it to History and starts the player
    @Test
    public void phoneDetailPlayAddsHistoryAndStartsPlayer() throws Exception {
        MoviesMobileActivity activity = phoneScreen();
        clickRow(activity.movieGrid, 0);
        // Peeks so the intent stays queued for getNextStartedActivity below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoviesM3uDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Desert Run", detail.getStringExtra("name"));

        // The detail screen is built from the very intent the grid sent.
        MoviesM3uDetailActivity screen = Robolectric.buildActivity(MoviesM3uDetailActivity.class, detail).setup().get();
        assertEquals("Action", ((TextView) screen.findViewById(R.id.genre)).getText().toString());
        screen.findViewById(R.id.play_movie_button).performClick();
        // Play writes the movie to History under the server URL before the player starts.
        assertEquals(List.of("Desert Run"), names(new HistoryStore(screen).getHistory(AppConfig.serverUrl)));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExoNewMoviesPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The play URL is the server URL, then /movie/demo/demo/, the stream id 1102 and the .mkv
        // extension.
        assertEquals(AppConfig.serverUrl + "/movie/demo/demo/1102.mkv", play.getStringExtra("url"));
    }

    // job 5: the TV/tablet detail shows the movie's info; Play starts the player; coming back reloads
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletDetailPlaysAndReloadsOnReturn() throws Exception {
        // sw600dp gives a tablet-sized screen; no TV mode is set here.
        final MoviesOneActivity activity = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        waitUntil(() -> activity.movieAdapter != null && activity.movies.size() == 3);
        // Position 2 is the third movie, Harbour Chase, stream id 1101.
        activity.movieGrid.getOnItemClickListener().onItemClick(activity.movieGrid, null, 2, 2);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoviesOneSingleActivity.class.getName(), detail.getComponent().getClassName());

        MoviesOneSingleActivity screen = Robolectric.buildActivity(MoviesOneSingleActivity.class, detail).setup().get();
        assertEquals("Harbour Chase", screen.movieTitle.getText().toString());
        assertEquals("Kim Hale", screen.director.getText().toString());
        // The delta lets the shown rating differ from 3.55 by up to 0.3.
        assertEquals(3.55f, screen.ratingBar.getRating(), 0.3f);
        screen.playMovieBtn.performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExoNewMoviesPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("m3uplay", play.getStringExtra("portal"));

        ExoNewMoviesPlayerActivity player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, play).setup().get();
        player.findViewById(R.id.back_button).performClick();
        // incomingStreamId is static, so it outlives the player and holds the id the detail
        // reloads.
        assertEquals("1101", MoviesOneSingleActivity.incomingStreamId);
        // Info requests are counted before the return, so the wait below needs at least one new
        // request.
        int infos = count("get_vod_info", "vod_id", "1101");
        // Calls onActivityResult directly, as the return from the player, to start the reload.
        screen.onActivityResult(99, android.app.Activity.RESULT_OK, null);
        waitUntil(() -> count("get_vod_info", "vod_id", "1101") > infos);
    }

    // job 6: the player opens the url, pauses and plays, seeks, and back closes it
    @Test
    public void playerPlaysPausesSeeksAndGoesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoNewMoviesPlayerActivity.class);
        intent.putExtra("url", AppConfig.serverUrl + "/movie/demo/demo/1101.mp4");
        intent.putExtra("name", "Harbour Chase");
        final ExoNewMoviesPlayerActivity player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, intent).setup().get();
        // Waits until the server has logged the stream path and the player reports playback state
        // 3.
        waitUntil(() -> requested("/movie/demo/demo/1101.mp4") && player.player.getPlaybackState() == 3);
        assertTrue(player.playing);

        // One press pauses; the button then offers Play.
        player.findViewById(R.id.play_pause_button).performClick();
        assertFalse(player.playing);
        assertEquals("Play", player.playPauseButton.getText().toString());
        long before = player.player.getCurrentPosition();
        player.findViewById(R.id.forward_button).performClick();
        // Forward must move the position ahead, unless the position was already at or past the
        // duration, where it cannot move.
        assertTrue(player.player.getCurrentPosition() > before || player.player.getDuration() <= before);

        // Back finishes the player activity.
        player.findViewById(R.id.back_button).performClick();
        assertTrue(player.isFinishing());
    }

    // a search on the TV screen before any movie list has come (the portal is down) does not crash
    @Test
    public void tvSearchBeforeAnyList() throws Exception {
        // With the server stopped, every request fails, so no movie list ever arrives.
        server.stop();
        MoviesOneActivity activity = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        settle();
        // applySearch with nothing loaded must leave movies empty and not throw.
        MoviesOneActivity.applySearch(activity, "ice");
        assertTrue(activity.movies.isEmpty());
        server = PortalServer.start(0);
    }

    // a failed category request leaves the screen empty, as the code does
    @Test
    public void failedCategoryRequestLeavesScreenEmpty() throws Exception {
        server.stop();
        MoviesMobileActivity activity = Robolectric.buildActivity(MoviesMobileActivity.class).setup().get();
        settle();
        ListView list = activity.categoryList;
        // A missing adapter and an empty one both count as an empty screen.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
        // The movies list exists even when no answer came.
        assertNotNull(activity.movies);
        assertTrue(activity.movies.isEmpty());
        server = PortalServer.start(0);
    }
}
