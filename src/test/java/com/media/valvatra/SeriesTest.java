/*
 * Robolectric tests drive the series list screen and its detail screen against a fresh
 * PortalServer, reusing MoviesTest's pointAt, waitUntil, settle, rows and clickRow helpers. Each
 * test builds TvSeriesMobileActivity and waits for its two opening series, then checks category
 * rows, search, favourites and history kept per server URL, and the detail screen's seasons,
 * episodes and play intent.
 */
package com.media.valvatra;

import static com.media.valvatra.MoviesTest.clickRow;
import static com.media.valvatra.MoviesTest.rows;
import static com.media.valvatra.MoviesTest.settle;
import static com.media.valvatra.MoviesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.db.FavouritesDb;
import app.valvatra.controller.db.HistoryDb;
import app.valvatra.controller.model.SeriesItem;
import portal.PortalServer;

/** Issue 9: the Xtream series screen and the series detail, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    PortalServer server;

    @Before
    public void startPortal() {
        // Port 0 lets the system pick a free port; pointAt then sets every URL key to it before
        // AppData is initialized.
        server = PortalServer.start(0);
        MoviesTest.pointAt("http://localhost:" + server.port());
        AppData.initialize();
    }

    @After
    public void stopPortal() {
        server.stop();
    }

    static List<String> names(List<SeriesItem> series) {
        List<String> out = new ArrayList<>();
        for (SeriesItem item : series) {
            out.add(item.name);
        }
        return out;
    }

    /** The series screen as Home starts it, with the first category's series loaded. */
    TvSeriesMobileActivity screen() throws Exception {
        // Builds and resumes the screen, then waits for the adapter and the two series of the
        // opening list.
        final TvSeriesMobileActivity activity = Robolectric.buildActivity(TvSeriesMobileActivity.class).setup().get();
        waitUntil(() -> activity.seriesAdapter != null && activity.series_list.size() == 2);
        return activity;
    }

    // job 1: Favourites, History, then the portal's categories; hidden ones left out
    @Test
    public void categoryListLeavesOutHiddenCategories() throws Exception {
        // Blocks the category in the series table before the screen is built, so the first load
        // already leaves it out.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).blockCategory(AppConfig.categoryKeyPrefix + "Documentary Series", "seriesptable");
        TvSeriesMobileActivity activity = screen();
        assertEquals(List.of("Favourites", "History", "Drama Series"), rows(activity.cat_list.getAdapter()));
    }

    // job 2: the grid of the chosen category, newest first; the old rows go as the list is emptied
    @Test
    public void gridNewestFirst() throws Exception {
        final TvSeriesMobileActivity activity = screen();
        assertEquals(List.of("Small Town", "Coast Guard"), names(activity.series_list));
        // Row 3 is Documentary Series, as nothing is hidden here; the grid empties on the tap,
        // before Wild Rivers arrives.
        clickRow(activity.cat_list, 3);
        assertEquals(0, activity.vod_chan_list.getCount());
        waitUntil(() -> names(activity.series_list).equals(List.of("Wild Rivers")));
    }

    // job 3: search filters by name and does not empty the list it searches
    @Test
    public void searchFiltersByName() throws Exception {
        TvSeriesMobileActivity activity = screen();
        // COAST finds Coast Guard, so case is ignored; the second search still finds Small Town,
        // so the list searched was not cut down.
        TvSeriesMobileActivity.searchSeries(activity, "COAST");
        assertEquals(List.of("Coast Guard"), names(activity.series_list));
        TvSeriesMobileActivity.searchSeries(activity, "small");
        assertEquals(List.of("Small Town"), names(activity.series_list));
    }

    // job 4: long press adds a favourite, listed in the Favourites row per portal; History deletes on long press
    @Test
    public void favouritesAndHistory() throws Exception {
        TvSeriesMobileActivity activity = screen();
        // Position 1 is Coast Guard in the newest-first grid.
        activity.vod_chan_list.getOnItemLongClickListener().onItemLongClick(activity.vod_chan_list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        clickRow(activity.cat_list, 0);
        assertEquals(List.of("Coast Guard"), names(activity.series_list));
        // Favourites are keyed by the portal's URL, so another portal's URL has none.
        assertTrue(new FavouritesDb(activity).getFavourites("http://another.portal").isEmpty());

        HistoryDb history = new HistoryDb(activity);
        // Coast Guard goes in first and Wild Rivers second, so History lists Wild Rivers on top.
        history.addHistory(activity.series_list.get(0), AppConfig.serverUrl);
        SeriesItem other = new SeriesItem();
        other.seriesId = "2201";
        other.name = "Wild Rivers";
        history.addHistory(other, AppConfig.serverUrl);
        clickRow(activity.cat_list, 1);
        assertEquals(List.of("Wild Rivers", "Coast Guard"), names(activity.series_list));
        activity.vod_chan_list.getOnItemLongClickListener().onItemLongClick(activity.vod_chan_list, null, 0, 0);
        // dialog_yes deletes row 0, Wild Rivers, leaving Coast Guard.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(List.of("Coast Guard"), names(activity.series_list));
    }

    // job 5: a grid click opens the detail: seasons and episodes; an episode plays and the series goes to History
    @Test
    public void detailShowsSeasonsAndPlaysEpisode() throws Exception {
        TvSeriesMobileActivity activity = screen();
        // Row 1 is Coast Guard; its series id 2101 travels as series_stream_id.
        clickRow(activity.vod_chan_list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvSeriesMobileDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2101", intent.getStringExtra("series_stream_id"));

        final TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class, intent).setup().get();
        // Coast Guard has two seasons; the first season's two episodes are listed before any
        // season is chosen.
        waitUntil(() -> detail.seasons.size() == 2 && detail.episodeTitles.size() == 2);
        // Titles read index, series name, season and episode code, and episode title.
        assertEquals("1. Coast Guard - S01E01 - Storm Warning", detail.episodeTitles.get(0));
        // Choosing the second season replaces the episodes with its single one.
        clickRow(detail.seasonList, 1);
        assertEquals(1, detail.episodeTitles.size());

        clickRow(detail.episodeList, 0);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExoNewMoviesPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The URL is the server URL, then /series/demo/demo/, the episode id 210201 and .mkv.
        assertEquals(AppConfig.serverUrl + "/series/demo/demo/210201.mkv", play.getStringExtra("url"));
        // Playing an episode records the series itself, not the episode, in History.
        assertEquals(List.of("Coast Guard"), names(new HistoryDb(detail).getHistory(AppConfig.serverUrl)));
    }

    // a series with no episodes shows no seasons
    @Test
    public void seriesWithoutEpisodes() throws Exception {
        TvSeriesMobileActivity activity = screen();
        // Row 0, Small Town, has no episodes.
        clickRow(activity.vod_chan_list, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class, intent).setup().get();
        // Waiting for the plot shows the info answer was handled before the empty checks run.
        waitUntil(() -> detail.plotView.getText().toString().equals("Life in a small town."));
        assertTrue(detail.seasons.isEmpty());
        assertTrue(detail.episodeTitles.isEmpty());
    }

    // a failed category request leaves the screen empty, as the code does
    @Test
    public void failedCategoryRequest() throws Exception {
        server.stop();
        TvSeriesMobileActivity activity = Robolectric.buildActivity(TvSeriesMobileActivity.class).setup().get();
        settle();
        // Here the category adapter is never set at all.
        assertTrue(activity.cat_list.getAdapter() == null);
        assertTrue(activity.series_list.isEmpty());
        // A new server lets stopPortal stop a running instance.
        server = PortalServer.start(0);
    }
}
