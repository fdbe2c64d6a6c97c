/*
 * Checks three live-TV screens against a PortalServer: ChannelsOneActivity,
 * ExoMobileChannelsActivity and XExoPlayerM3UActivity. It covers category lists, channel playback,
 * fullscreen and overlay timing, remote keys, favourites, search, refused streams and failed
 * requests. setUp starts a new server per test and sets the static portal URL and demo credentials
 * in AppConfig before any screen is built. Tests tell whether a channel was actually opened by
 * counting GETs of its stream path. The paused main looper is advanced either by real time
 * (waitFor, settle) for network and player callbacks, or by virtual seconds (later) for the
 * screens' timers.
 */
package com.media.valvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.AppData;
import app.valvatra.controller.adapter.LiveCategoryTvAdapter;
import app.valvatra.controller.db.DatabaseHelper;
import app.valvatra.controller.model.ChannelItem;
import app.valvatra.controller.storage.FavouriteChannelsDb;
import portal.PortalServer;

/**
 * Live TV (Xtream), issue 6: ChannelsOneActivity (TV/tablet) and ExoMobileChannelsActivity (phone)
 * as Home starts them (no extras), XExoPlayerM3UActivity as its launcher entry starts it, against
 * the portal stand-in. Its live categories: News (101 World News HD, archive; 102 City News 24;
 * 103 Business Today, archive), Sports, Kids, Adult XXX.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    /**
     * Started in setUp and stopped in tearDown; streamRequests reads its request log.
     */
    private PortalServer server;

    @Before
    public void setUp() {
        server = PortalServer.start(0);
        // Stream URLs are built from serverUrl, username and password, which is why streamRequests
        // looks for /demo/demo/ followed by the stream id.
        AppConfig.serverUrl = "http://localhost:" + server.port();
        AppConfig.username = "demo";
        AppConfig.password = "demo";
        // Runs in every setUp, after AppConfig holds this test's portal and credentials and before
        // any activity is built.
        AppData.initialize();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---------------------------------------------------------------- ChannelsOneActivity

    @Test
    public void channelsOne_categoriesFavouritesFirstAdultAndHiddenLeftOut_firstCategoryLoads() throws Exception {
        // Kids is blocked in the database before the screen reads its categories. It drops out
        // along with the adult category, Favourites comes first, and the first real category,
        // News, fills the channel list.
        hide("Kids");
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        // channelAdapter is set only once the first category's channels have come back from the
        // server, so it marks the end of loading.
        waitFor(() -> a.channelAdapter != null);
        assertEquals(List.of("Favourites", "News", "Sports"), rows(a.categoryList.getAdapter()));
        assertEquals(List.of("World News HD", "City News 24", "Business Today"), names(a.channels));
    }

    @Test
    public void channelsOne_clickPlays_readyShowsInfo_secondClickFullscreen_overlayHides() throws Exception {
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        // The first channel starts playing on its own, so the test waits for that before clicking
        // another.
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        a.channelGrid.performItemClick(null, 1, 1);
        // Exactly one request for stream 102 shows that the click opened that stream once.
        waitFor(() -> a.player.getPlaybackState() == 3 && streamRequests("102") == 1);
        assertEquals("City News 24", a.channelName.getText().toString());
        assertEquals("1280 x 720", a.resolutionText.getText().toString());
        // A second click on the channel already playing switches to fullscreen instead of
        // reopening it. The overlay shows at first, and seven seconds of looper time let its hide
        // timer run.
        a.channelGrid.performItemClick(null, 1, 1);
        assertTrue(a.fullScreen);
        assertEquals(View.VISIBLE, a.channelInfoLayout.getVisibility());
        later(7);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
    }

    @Test
    public void channelsOne_upDownChangeChannelInFullscreen_backLeavesOverlayThenFullscreenThenScreen() throws Exception {
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // Fullscreen is entered directly. Up moves to the next channel in list order (101 to 102),
        // and down moves back.
        a.enterFullscreen();
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("City News 24", a.currentChannel.name);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World News HD", a.currentChannel.name);
        // Back is used up in steps: first it hides the overlay, then it leaves fullscreen, and
        // only the third press finishes the screen.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
        assertTrue(a.fullScreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.fullScreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void channelsOne_longPressAddsAndRemovesFavourite_favouritesRowListsThemPerPortal() throws Exception {
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        // The listener is called directly at position 1, City News 24 (stream 102). Its dialog's
        // button reads Add because the channel is not stored yet.
        a.channelGrid.getOnItemLongClickListener().onItemLongClick(a.channelGrid, null, 1, 1);
        assertEquals("Add", okButton().getText().toString());
        okButton().performClick();
        assertTrue(new FavouriteChannelsDb(a).isFavorite("102", AppConfig.serverUrl));
        // Favourites are stored per portal URL, so the same stream id under another URL is not a
        // favourite.
        assertFalse(new FavouriteChannelsDb(a).isFavorite("102", "http://other-portal"));
        // Row 0 is Favourites, which lists only the stored channel.
        a.categoryList.performItemClick(null, 0, 0);
        assertEquals(List.of("City News 24"), names(a.channels));
        // A long press on that row shows Remove, and removing the channel updates the open
        // Favourites list at once, leaving it empty.
        a.channelGrid.getOnItemLongClickListener().onItemLongClick(a.channelGrid, null, 0, 0);
        assertEquals("Remove", okButton().getText().toString());
        okButton().performClick();
        assertTrue(a.channels.isEmpty());
        assertFalse(new FavouriteChannelsDb(a).isFavorite("102", AppConfig.serverUrl));
    }

    @Test
    public void channelsOne_searchFiltersByNameIgnoringCase() throws Exception {
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        // The menu key opens the search dialog; search fills its field and presses OK, and each
        // search filters the whole category again.
        key(a, KeyEvent.KEYCODE_MENU);
        search("CITY");
        assertEquals(List.of("City News 24"), names(a.channels));
        key(a, KeyEvent.KEYCODE_MENU);
        search("news");
        // The match is on any part of the name: "news" finds two channels but not Business Today.
        assertEquals(List.of("World News HD", "City News 24"), names(a.channels));
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void channelsOne_onTv_tvListsLoadAndTheFirstChannelPlays() throws Exception {
        // The resource qualifier alone is not enough here, so the UI mode type is also set, as the
        // tvMode helper describes.
        tvMode();
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        assertTrue(a.categoryList.getAdapter() instanceof LiveCategoryTvAdapter);
        // Kids is listed because nothing is hidden in this test, while the adult category is still
        // left out.
        assertEquals(List.of("Favourites", "News", "Sports", "Kids"), rows(a.categoryList.getAdapter()));
        assertEquals(3, a.channelGrid.getAdapter().getCount());
        // The first channel starts on its own and opens its stream exactly once.
        assertEquals(1, streamRequests("101"));
    }

    @Test
    public void channelsOne_failedCategoryRequestLeavesScreenEmpty() throws Exception {
        // The category request fails at once. With no event to wait for, the test gives it 1.5 s
        // of real time, then runs whatever was posted to the main looper.
        pointAtClosedPort();
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        Thread.sleep(1500);
        idle();
        // After the failure, no adapter, channels or player may exist.
        assertNull(a.categoryList.getAdapter());
        assertTrue(a.channels.isEmpty());
        assertNull(a.player);
    }

    @Test
    public void channelsOne_refusedStreamShowsInfoAndIsRetriedAfter4s() throws Exception {
        ChannelsOneActivity a = Robolectric.buildActivity(ChannelsOneActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // The overlay is hidden first, so its reappearance proves that the failure handling showed
        // it.
        a.channelInfoLayout.setVisibility(View.GONE);
        // Stream 999 is in no server list, so the player's request for it is refused.
        a.playChannel(channel("999", "Gone"));
        waitFor(() -> a.channelInfoLayout.getVisibility() == View.VISIBLE);
        assertEquals(1, streamRequests("999"));
        // Four seconds of looper time fire the retry, which requests the stream a second time.
        later(4);
        waitFor(() -> streamRequests("999") == 2);
    }

    @Test
    public void channelsOne_afterPauseAndResume_aTapOnTheCurrentChannelPlaysItAgain() throws Exception {
        ActivityController<ChannelsOneActivity> c = Robolectric.buildActivity(ChannelsOneActivity.class).setup();
        ChannelsOneActivity a = c.get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // After pause and resume, a tap on the current channel must open its stream again, seen as
        // a second request for 101, instead of only switching to fullscreen as in the click test.
        c.pause().resume();
        a.channelGrid.performItemClick(null, 0, 0);
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3 && streamRequests("101") == 2);
    }

    @Test
    public void bothScreens_leavingDropsThePendingRetryOfARefusedStream_noPlayerIsBuiltAfterDestroy() throws Exception {
        // Each screen gets a refused stream, so a retry is pending on each when it is destroyed.
        ActivityController<ChannelsOneActivity> one = Robolectric.buildActivity(ChannelsOneActivity.class).setup();
        waitFor(() -> one.get().player != null && one.get().player.getPlaybackState() == 3);
        one.get().channelInfoLayout.setVisibility(View.GONE);
        one.get().playChannel(channel("999", "Gone"));
        waitFor(() -> one.get().channelInfoLayout.getVisibility() == View.VISIBLE);
        one.pause().stop().destroy();
        ActivityController<ExoMobileChannelsActivity> exo = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup();
        waitFor(() -> exo.get().player != null && exo.get().player.getPlaybackState() == 3);
        exo.get().channelInfoLayout.setVisibility(View.GONE);
        exo.get().playChannel(channel("998", "Gone too"));
        waitFor(() -> exo.get().channelInfoLayout.getVisibility() == View.VISIBLE);
        exo.pause().stop().destroy();
        // Both retries are due by now; a null player on each screen shows that neither rebuilt one
        // after destroy.
        later(4);
        assertNull(one.get().player);
        assertNull(exo.get().player);
    }

    // ---------------------------------------------------------------- ExoMobileChannelsActivity

    @Test
    public void exoMobile_categoriesFavouritesFirstAdultAndHiddenLeftOut_firstCategoryLoads() throws Exception {
        // The same category checks as for ChannelsOneActivity, on the phone screen, whose channels
        // sit in channelList instead of channelGrid.
        hide("Kids");
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        assertEquals(List.of("Favourites", "News", "Sports"), rows(a.categoryList.getAdapter()));
        assertEquals(List.of("World News HD", "City News 24", "Business Today"), names(a.channels));
    }

    @Test
    public void exoMobile_clickPlays_readyShowsInfo_secondClickFullscreen_overlayHides() throws Exception {
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        a.channelList.performItemClick(null, 1, 1);
        waitFor(() -> a.player.getPlaybackState() == 3 && streamRequests("102") == 1);
        assertEquals("City News 24", a.channelFullName.getText().toString());
        assertEquals("1280 x 720", a.channelResolution.getText().toString());
        // A second click on the playing channel switches to fullscreen, as on the other screen.
        a.channelList.performItemClick(null, 1, 1);
        assertTrue(a.fullscreen);
        assertEquals(View.VISIBLE, a.channelInfoLayout.getVisibility());
        later(7);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
    }

    @Test
    public void exoMobile_upDownAndButtonsChangeChannelInFullscreen_backLeavesOverlayThenFullscreenThenScreen() throws Exception {
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        a.enterFullscreen();
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("City News 24", a.currentChannel.name);
        // nextButton and prevButton step through the same list as the keys, so the names go 102,
        // 103, 102, 101.
        a.nextButton.performClick();
        assertEquals("Business Today", a.currentChannel.name);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("City News 24", a.currentChannel.name);
        a.prevButton.performClick();
        assertEquals("World News HD", a.currentChannel.name);
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
        assertTrue(a.fullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.fullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void exoMobile_longPressAddsAndRemovesFavourite_favouritesRowListsThemPerPortal() throws Exception {
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        // Position 2 is Business Today, stream 103.
        a.channelList.getOnItemLongClickListener().onItemLongClick(a.channelList, null, 2, 2);
        assertEquals("Add", okButton().getText().toString());
        okButton().performClick();
        assertTrue(new FavouriteChannelsDb(a).isFavorite("103", AppConfig.serverUrl));
        assertFalse(new FavouriteChannelsDb(a).isFavorite("103", "http://other-portal"));
        a.categoryList.performItemClick(null, 0, 0);
        assertEquals(List.of("Business Today"), names(a.channels));
        a.channelList.getOnItemLongClickListener().onItemLongClick(a.channelList, null, 0, 0);
        assertEquals("Remove", okButton().getText().toString());
        okButton().performClick();
        // Removing the channel from the open Favourites row empties that list at once.
        assertTrue(a.channels.isEmpty());
    }

    @Test
    public void exoMobile_searchFiltersByNameIgnoringCase() throws Exception {
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        // On the phone screen, search opens from searchLayout instead of the menu key.
        a.searchLayout.performClick();
        search("BUSINESS");
        assertEquals(List.of("Business Today"), names(a.channels));
        a.searchLayout.performClick();
        search("news");
        assertEquals(List.of("World News HD", "City News 24"), names(a.channels));
    }

    @Test
    public void exoMobile_timeshiftBadgeWhereTheChannelHasAnArchive() throws Exception {
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        assertEquals(View.VISIBLE, a.timeshiftLogo.getVisibility()); // 101 has an archive
        a.channelList.performItemClick(null, 1, 1);
        assertEquals(View.GONE, a.timeshiftLogo.getVisibility()); // 102 has none
    }

    @Test
    public void exoMobile_refusedStreamShowsInfoAndIsRetriedAfter4s() throws Exception {
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        a.channelInfoLayout.setVisibility(View.GONE);
        a.playChannel(channel("999", "Gone"));
        waitFor(() -> a.channelInfoLayout.getVisibility() == View.VISIBLE);
        // As on ChannelsOneActivity, four seconds of looper time trigger the second request for
        // the refused stream.
        later(4);
        waitFor(() -> streamRequests("999") == 2);
    }

    @Test
    public void exoMobile_failedCategoryRequestLeavesScreenEmpty() throws Exception {
        pointAtClosedPort();
        ExoMobileChannelsActivity a = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup().get();
        Thread.sleep(1500);
        idle();
        // A closed port leaves the phone screen without categories or channels.
        assertNull(a.categoryList.getAdapter());
        assertTrue(a.channels.isEmpty());
    }

    @Test
    public void exoMobile_afterPauseAndResume_aTapOnTheCurrentChannelPlaysItAgain() throws Exception {
        ActivityController<ExoMobileChannelsActivity> c = Robolectric.buildActivity(ExoMobileChannelsActivity.class).setup();
        ExoMobileChannelsActivity a = c.get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        c.pause().resume();
        // The second request for 101 shows that the tap reopened the current channel instead of
        // only toggling fullscreen.
        a.channelList.performItemClick(null, 0, 0);
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3 && streamRequests("101") == 2);
    }

    // ---------------------------------------------------------------- XExoPlayerM3UActivity

    @Test
    public void m3u_categoriesFavouritesFirstAdultAndHiddenLeftOut_firstCategoryLoads() throws Exception {
        hide("Kids");
        XExoPlayerM3UActivity a = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        assertEquals(List.of("Favourites", "News", "Sports"), rows(a.categoryList.getAdapter()));
        assertEquals(List.of("World News HD", "City News 24", "Business Today"), names(a.channels));
        // The counter shows the 1-based position of the current channel over the list size.
        assertEquals("(1 / 3)", a.channelCountText.getText().toString());
    }

    @Test
    public void m3u_clickPlays_readyShowsInfo_secondClickFullscreen_overlayHides() throws Exception {
        XExoPlayerM3UActivity a = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        a.channelList.performItemClick(null, 1, 1);
        // the redirect check GETs the URL first, then the player opens it
        waitFor(() -> a.player.getPlaybackState() == 3 && streamRequests("102") == 2);
        // The M3U name field starts with the 1-based list position, for example "2." for the
        // second channel.
        assertEquals("2. City News 24", a.channelNameText.getText().toString());
        a.channelList.performItemClick(null, 1, 1);
        assertTrue(a.fullscreen);
        assertEquals(View.VISIBLE, a.channelInfoLayout.getVisibility());
        later(7);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
    }

    @Test
    public void m3u_upDownChangeChannelInFullscreen_backLeavesOverlayThenFullscreen() throws Exception {
        XExoPlayerM3UActivity a = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // Fullscreen and the up, down and back handling match the other screens, up to leaving
        // fullscreen.
        a.enterFullscreen();
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("City News 24", a.currentChannel.name);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World News HD", a.currentChannel.name);
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
        assertTrue(a.fullscreen);
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.fullscreen);
    }

    @Test
    public void m3u_longPressAddsFavourite_favouritesRowListsIt() throws Exception {
        XExoPlayerM3UActivity a = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        a.channelList.getOnItemLongClickListener().onItemLongClick(a.channelList, null, 0, 0);
        assertEquals("Add", okButton().getText().toString());
        okButton().performClick();
        assertTrue(new FavouriteChannelsDb(a).isFavorite("101", AppConfig.serverUrl));
        // A real row view is passed, and the Favourites row then lists only the new favourite.
        clickRow(a.categoryList, 0);
        assertEquals(List.of("World News HD"), names(a.channels));
    }

    @Test
    public void m3u_searchFiltersByNameIgnoringCase() throws Exception {
        XExoPlayerM3UActivity a = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        key(a, KeyEvent.KEYCODE_MENU);
        search("world");
        assertEquals(List.of("World News HD"), names(a.channels));
        key(a, KeyEvent.KEYCODE_MENU);
        search("NEWS");
        assertEquals(List.of("World News HD", "City News 24"), names(a.channels));
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void m3u_onTv_tvListsLoadAndSearchFilters() throws Exception {
        tvMode();
        XExoPlayerM3UActivity a = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        assertTrue(a.categoryList.getAdapter() instanceof LiveCategoryTvAdapter);
        key(a, KeyEvent.KEYCODE_MENU);
        search("business");
        assertEquals(List.of("Business Today"), names(a.channels));
    }

    @Test
    public void m3u_categoryClickLoadsItsChannels() throws Exception {
        XExoPlayerM3UActivity a = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        // Row 2 is Sports (0 is Favourites, 1 is News). Its channels come from a separate request,
        // hence the wait for the names.
        clickRow(a.categoryList, 2);
        waitFor(() -> names(a.channels).equals(List.of("Sport One", "Sport Two")));
    }

    @Test
    public void m3u_afterPauseAndResume_aTapOnTheCurrentChannelPlaysItAgain() throws Exception {
        ActivityController<XExoPlayerM3UActivity> c = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup();
        XExoPlayerM3UActivity a = c.get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        c.pause().resume();
        a.channelList.performItemClick(null, 0, 0);
        // Four requests for 101: each play on this screen costs one redirect lookup and one player
        // open, once at startup and once after the tap.
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3 && streamRequests("101") == 4);
    }

    @Test
    public void m3u_aRedirectLookupEndingAfterALaterSwitchPlaysNothing() throws Exception {
        ActivityController<XExoPlayerM3UActivity> c = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup();
        XExoPlayerM3UActivity a = c.get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // both lookups end after the switch to 103, in either order
        a.playChannel(a.channels.get(1));
        a.playChannel(a.channels.get(2));
        // 103 shows both its lookup and its playback, and 102 has been looked up at least once.
        waitFor(() -> a.player.getPlaybackState() == 3 && streamRequests("103") == 2 && streamRequests("102") >= 1);
        settle();
        assertEquals(1, streamRequests("102")); // looked up, never played
        // The name field still shows the last channel chosen, at position 3.
        assertEquals("3. Business Today", a.channelNameText.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private void hide(String category) {
        // The key is AppConfig.categoryKeyPrefix followed by the category name, the form the
        // screens check when they leave hidden categories out.
        new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .blockCategory(AppConfig.categoryKeyPrefix + category, "catptable");
    }

    /** A TV: HomeActivity.isTvDevice wants the television UI mode at 213 or 320 dpi (xhdpi). */
    private static void tvMode() {
        UiModeManager m = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(m).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** A portal that answers nothing: the port of a stand-in that has stopped. */
    private static void pointAtClosedPort() {
        // A port that was just bound and then released has no listener, so requests to it fail at
        // once.
        PortalServer closed = PortalServer.start(0);
        AppConfig.serverUrl = "http://localhost:" + closed.port();
        closed.stop();
    }

    /**
     * A channel in none of the server's lists, with a number, an empty logo and a timeshift value
     * filled in so the screens can show it.
     */
    private static ChannelItem channel(String streamId, String name) {
        ChannelItem ch = new ChannelItem();
        ch.streamId = streamId;
        ch.name = name;
        ch.number = "99";
        ch.logoUrl = "";
        ch.timeshift = "0";
        return ch;
    }

    /** GETs of the stream URL serverUrl/user/pass/streamId. */
    private long streamRequests(String streamId) {
        // Counts every matching GET since the server started, so lookups and player opens both add
        // up; only the exact path matches.
        return server.requests().stream().filter(r -> r.path.equals("/demo/demo/" + streamId)).count();
    }

    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        // Each row is read through String.valueOf, so a row shows whatever its item prints as, and
        // a null item becomes "null".
        for (int i = 0; i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    static List<String> names(List<ChannelItem> channels) {
        List<String> names = new ArrayList<>();
        for (ChannelItem ch : channels) names.add(ch.name);
        return names;
    }

    /** A click on a row with its view (the M3U screen reads the row's cat_name). */
    private static void clickRow(ListView list, int position) {
        // getView with no recycled view builds a fresh row, which the click handler can read.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    private static Button okButton() {
        // Reads the dialog Robolectric saw last, so it must be called after the long press that
        // opens it.
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay);
    }

    private static void search(String text) {
        // Like okButton, this relies on the search dialog being the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText(text);
        dialog.findViewById(R.id.search_ok_button).performClick();
    }

    static void key(Activity a, int keyCode) {
        // Calls onKeyDown directly with a new down event, skipping focus and dispatch, so only the
        // activity's own key handling is exercised.
        a.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static void idle() {
        // Runs everything already queued on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by seconds (timers fire). */
    static void later(int seconds) {
        // Moves the looper clock forward, running the delayed posts that fall due in that span,
        // such as the hide and retry timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets answers still on their way reach the main looper and run, and what they start send its requests. */
    private static void settle() throws InterruptedException {
        // Two real half-second pauses around one idle: the first lets answers arrive, and the
        // second lets requests started by their handlers reach the server.
        Thread.sleep(500);
        idle();
        Thread.sleep(500);
    }

    /** Runs what reaches the main looper (network answers, the player's reports) until cond holds. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each pass idles first and then checks, so work that is already queued counts. The 20 ms
        // sleep gives network and player threads real time before the next pass.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached in 15 s");
    }
}
