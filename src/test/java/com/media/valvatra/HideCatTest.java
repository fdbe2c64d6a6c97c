/*
 * Robolectric tests for the hide-category screens on tablet and phone. They check the hidden names
 * saved through DatabaseHelper, and that movie and series lists built afterwards leave those
 * categories out. Each test runs against its own PortalServer on a free port, set through
 * MoviesTest.pointAt. Row clicks and waits are borrowed from MoviesTest.
 */
package com.media.valvatra;

import static com.media.valvatra.MoviesTest.clickRow;
import static com.media.valvatra.MoviesTest.rows;
import static com.media.valvatra.MoviesTest.settle;
import static com.media.valvatra.MoviesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.db.DatabaseHelper;
import portal.PortalServer;

/** Issue 5: hiding categories; the lists that read the saved keys leave them out. */
@RunWith(RobolectricTestRunner.class)
public class HideCatTest {

    /**
     * Not final: failedRequestLeavesListsEmpty replaces it with a new server so that stopPortal
     * has a running one to stop.
     */
    PortalServer server;

    @Before
    public void startPortal() {
        server = PortalServer.start(0);
        MoviesTest.pointAt("http://localhost:" + server.port());
        AppData.initialize();
    }

    @After
    public void stopPortal() {
        server.stop();
    }

    // HideCatActivity (TV/tablet): a row click hides the category; the movie list leaves it out
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHidesMovieCategory() throws Exception {
        final HideCatActivity activity = Robolectric.buildActivity(HideCatActivity.class).setup().get();
        // The test waits on seriesAdapter before reading the other sections' lists.
        waitUntil(() -> activity.seriesAdapter != null);
        assertEquals(4, activity.tvCategories.size());
        assertEquals(List.of("Action", "Comedy", "XXX Adult Movies"), activity.vodCategories);

        // Row 1 of the movie section is Comedy; each click toggles its hidden state and toasts the
        // result.
        clickRow(activity.vodList, 1);
        assertEquals("Comedy category is blocked.", ShadowToast.getTextOfLatestToast());
        DatabaseHelper db = new DatabaseHelper(activity);
        // Hidden names go into the movie table with AppConfig.categoryKeyPrefix in front of the
        // category name.
        assertEquals(List.of(AppConfig.categoryKeyPrefix + "Comedy"), db.getHiddenNames("movieptable"));

        clickRow(activity.vodList, 1);
        assertEquals("Comedy category is unblocked.", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getHiddenNames("movieptable").isEmpty());
        // A third click hides Comedy again, so the movie screen built below must leave it out.
        clickRow(activity.vodList, 1);

        // Called again before building the movie screen, as in setup.
        AppData.initialize();
        final MoviesOneActivity movies = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        waitUntil(() -> movies.movieAdapter != null);
        // Favourites and History come first, then the portal categories without Comedy.
        assertEquals(List.of("Favourites", "History", "Action", "XXX Adult Movies"), rows(movies.categoryList.getAdapter()));
    }

    // HideCatActivity: unchecking a section's "all" box hides every category of it
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletAllBoxHidesSection() throws Exception {
        final HideCatActivity activity = Robolectric.buildActivity(HideCatActivity.class).setup().get();
        waitUntil(() -> activity.seriesAdapter != null);
        // The box starts checked, so a click on its row unchecks it.
        assertEquals("Show all Series groups", activity.seriesCheckBox.getText().toString());
        assertTrue(activity.seriesCheckBox.isChecked());
        activity.seriesCatLayout.performClick();
        final DatabaseHelper db = new DatabaseHelper(activity);
        // Polled rather than asserted at once, allowing the write of both series categories to
        // finish after the click returns.
        waitUntil(() -> db.getHiddenNames("seriesptable").size() == 2);

        // A second click checks the box again and clears every hidden series name.
        activity.seriesCatLayout.performClick();
        assertTrue(db.getHiddenNames("seriesptable").isEmpty());
    }

    // HideMobileCatActivity (phone): a row click hides the series category; the series list leaves it out
    @Test
    public void phoneHidesSeriesCategory() throws Exception {
        final HideMobileCatActivity activity = Robolectric.buildActivity(HideMobileCatActivity.class).setup().get();
        waitUntil(() -> activity.seriesAdapter != null);
        assertEquals(List.of("Drama Series", "Documentary Series"), activity.seriesCategories);

        // Row 0 of the phone's series list is Drama Series.
        clickRow(activity.seriesList, 0);
        assertEquals("Drama Series category is blocked.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(AppConfig.categoryKeyPrefix + "Drama Series"), new DatabaseHelper(activity).getHiddenNames("seriesptable"));

        AppData.initialize();
        final TvSeriesMobileActivity series = Robolectric.buildActivity(TvSeriesMobileActivity.class).setup().get();
        waitUntil(() -> series.seriesAdapter != null);
        // Only Documentary Series remains after the two fixed rows.
        assertEquals(List.of("Favourites", "History", "Documentary Series"), rows(series.cat_list.getAdapter()));
    }

    // a failed category request leaves the lists empty, as the code does
    @Test
    public void failedRequestLeavesListsEmpty() throws Exception {
        // Stopping the server first makes every category request fail.
        server.stop();
        HideMobileCatActivity activity = Robolectric.buildActivity(HideMobileCatActivity.class).setup().get();
        settle();
        // The live adapter is never created and the category list stays empty.
        assertNull(activity.liveAdapter);
        assertTrue(activity.liveCategories.isEmpty());
        // A new server is started so that stopPortal has one to stop.
        server = PortalServer.start(0);
    }
}
