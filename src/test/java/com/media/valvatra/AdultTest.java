/*
 * Robolectric tests that drive the two adult-channel screens against a local PortalServer,
 * checking their lists, playback, keys and edge cases. Each test starts a fresh server on a free
 * port, points AppConfig at it with the demo account and calls AppData.initialize before building
 * an activity. Assertions rely on the server's request log, counted per path by requests(), to
 * tell how often a stream URL was checked or opened. Waiting, time advancing and key sending come
 * from LiveTvTest.
 */
package com.media.valvatra;

import static com.media.valvatra.LiveTvTest.idle;
import static com.media.valvatra.LiveTvTest.key;
import static com.media.valvatra.LiveTvTest.later;
import static com.media.valvatra.LiveTvTest.names;
import static com.media.valvatra.LiveTvTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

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
import portal.PortalServer;

/**
 * Adult channels, issue 7: AdultActivity (TV/tablet) and AdultsMobileActivity (phone), each as its
 * launcher entry starts it, against the portal stand-in. Its "Adult XXX" category holds 901 Night
 * Lounge (its stream URL redirects to /live/.../901.ts) and 902 Late Club.
 */
@RunWith(RobolectricTestRunner.class)
public class AdultTest {
    private PortalServer server;

    @Before
    public void setUp() {
        // Port 0 lets the system choose a free port, so tests never clash on a fixed one; port()
        // reads the chosen one back.
        server = PortalServer.start(0);
        AppConfig.serverUrl = "http://localhost:" + server.port();
        AppConfig.username = "demo";
        AppConfig.password = "demo";
        AppData.initialize();
    }

    @After
    public void tearDown() {
        // Stopping in @After frees the port even when a test fails.
        server.stop();
    }

    // ---------------------------------------------------------------- AdultActivity

    @Test
    public void adult_listsTheAdultChannelsWithCount_firstPlaysAfterOneRedirect() throws Exception {
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        // A non-null player in playback state 3 is the signal, used throughout, that the first
        // channel has started.
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        assertEquals(List.of("Night Lounge", "Late Club"), names(a.channels));
        assertEquals(2, a.channelList.getAdapter().getCount());
        // The count text is position over total: the first of two channels gives "(1 / 2)".
        assertEquals("(1 / 2)", a.channelCountText.getText().toString());
        assertEquals("7. Night Lounge", a.channelFullName.getText().toString());
        assertEquals(1, requests("/demo/demo/901"));          // the redirect check
        assertEquals(1, requests("/live/demo/demo/901.ts"));  // the player opens the target
    }

    @Test
    @Config(qualifiers = "television-xhdpi")
    public void adult_onTv_listsAndPlaysWithTheTvRows() throws Exception {
        UiModeManager m = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(m).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // The television UI mode is set on the shadow UiModeManager before the activity is built,
        // so onCreate already sees it and picks the TV row layout.
        assertEquals(R.layout.text_item_androidtv, a.channelAdapter.layout);
        assertEquals(List.of("Night Lounge", "Late Club"), names(a.channels));
        assertEquals(1, requests("/live/demo/demo/901.ts"));
    }

    @Test
    public void adult_clickPlaysThenTogglesFullscreen_upDownChangeChannel() throws Exception {
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // Clicking a row other than the playing one switches channel; the second click on the
        // now-playing row enters fullscreen.
        a.channelList.performItemClick(null, 1, 1);
        // no redirect: the check GETs the URL, then the player opens it
        waitFor(() -> a.player.getPlaybackState() == 3 && requests("/demo/demo/902") == 2);
        assertEquals("Late Club", a.currentChannel.name);
        a.channelList.performItemClick(null, 1, 1);
        assertTrue(a.fullscreen);
        // In fullscreen, DPAD_DOWN moves to the previous list entry and DPAD_UP to the next: from
        // Late Club at index 1, down reaches Night Lounge at index 0.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Night Lounge", a.currentChannel.name);
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Late Club", a.currentChannel.name);
        // A tap on the video surface leaves fullscreen.
        a.surfaceView.performClick();
        assertFalse(a.fullscreen);
    }

    @Test
    public void adult_leftRewindsIn10sStepsWhereTheStreamHasADuration() throws Exception {
        // 40000 packets of 188 bytes: the player stand-in reads a duration of about 60 s
        ((Map<String, Object>) server.data()).put("streamPackets", 40000);
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // A positive duration is what lets the left key rewind here; the larger streamPackets
        // setting supplies it.
        assertTrue(a.player.getDuration() > 0);
        a.enterFullscreen();
        // Lets playback run on, so the position is far enough in to rewind 20 s.
        later(30);
        long before = a.player.getCurrentPosition();
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, a.forwardBackwardLayout.getVisibility());
        // Each left press adds -10 to the pending seek, which is held while the overlay shows: two
        // presses give -20.
        assertEquals(-20, a.pendingBackwardSeconds);
        // Once the overlay hides, the pending seek has been applied.
        later(2);
        assertEquals(View.GONE, a.forwardBackwardLayout.getVisibility());
        long after = a.player.getCurrentPosition();
        // The window allows 3000 ms of playback between reading before and the seek landing. For
        // example, before = 30000 must give 10000 to 13000.
        assertTrue("position " + after + " after rewinding 20 s from " + before,
                after >= before - 20000 && after <= before - 17000);
    }

    @Test
    public void adult_infoKeyCyclesThePanels() throws Exception {
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        a.enterFullscreen();
        // Entering fullscreen shows only the info panel. Each info key then steps through
        // info+EPG, none, info+EPG.
        assertEquals(View.VISIBLE, a.channelInfoLayout.getVisibility());
        assertEquals(View.GONE, a.channelEpgLayout.getVisibility());
        key(a, AppConfig.infoKey);
        assertEquals(View.VISIBLE, a.channelInfoLayout.getVisibility());
        assertEquals(View.VISIBLE, a.channelEpgLayout.getVisibility());
        key(a, AppConfig.infoKey);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
        assertEquals(View.GONE, a.channelEpgLayout.getVisibility());
        key(a, AppConfig.infoKey);
        assertEquals(View.VISIBLE, a.channelInfoLayout.getVisibility());
        assertEquals(View.VISIBLE, a.channelEpgLayout.getVisibility());
    }

    @Test
    public void adult_menuOpensSearchWhichFiltersByName() throws Exception {
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        waitFor(() -> a.channelAdapter != null);
        // MENU opens the search dialog; the test fills its field and presses OK on the latest
        // dialog shown.
        key(a, KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText("LATE");
        dialog.findViewById(R.id.search_ok_button).performClick();
        // Matching ignores case, so "LATE" finds "Late Club", and the count then reflects the
        // filtered list of one.
        assertEquals(List.of("Late Club"), names(a.channels));
        assertEquals("(1 / 1)", a.channelCountText.getText().toString());
    }

    @Test
    public void adult_aSlowResolveOfAnEarlierChannelDoesNotReplaceTheCurrentOne() throws Exception {
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        String portal = AppConfig.serverUrl;
        // The latch holds back the slow server's reply until Night Lounge plays again, so Late
        // Club's check finishes last.
        CountDownLatch answer = new CountDownLatch(1);
        try (ServerSocket slow = new ServerSocket(0)) {
            // a stream server that answers Late Club's check only when told, with a redirect to its stream
            Thread server = new Thread(() -> {
                try (Socket s = slow.accept()) {
                    answer.await();
                    s.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: " + portal
                            + "/live/demo/demo/902.ts\r\nContent-Length: 0\r\n\r\n").getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            server.start();
            // Only Late Club's check goes to the slow socket: serverUrl is switched just around
            // its playChannel call and restored before Night Lounge's. The test relies on
            // playChannel reading serverUrl at the moment it is called.
            AppConfig.serverUrl = "http://localhost:" + slow.getLocalPort();
            a.playChannel(a.channels.get(1));
            AppConfig.serverUrl = portal;
            a.playChannel(a.channels.get(0));  // the user is back on Night Lounge before Late Club resolves
            // Two opens of 901.ts: the first one plus the replay after switching back.
            waitFor(() -> requests("/live/demo/demo/901.ts") == 2);
            answer.countDown();
            // join waits until the redirect has been written, so the late answer has reached the
            // app before the checks below.
            server.join();
        }
        // The sleeps and idle let any callback from the late redirect run on the main looper
        // before the test asserts that it was ignored.
        Thread.sleep(500);
        idle();
        Thread.sleep(500);
        assertEquals("Night Lounge", a.currentChannel.name);
        // Zero means the stale redirect never reached the player.
        assertEquals(0, requests("/live/demo/demo/902.ts"));
    }

    @Test
    public void adult_withNoAdultCategoryTheScreenStaysEmpty() throws Exception {
        removeAdultCategory();
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        // One request to player_api.php shows the category fetch happened; the sleep and idle then
        // let its result be handled.
        waitFor(() -> requests("/player_api.php") == 1);
        Thread.sleep(500);
        idle();
        assertTrue(a.channels.isEmpty());
        // With no matching category, the list never gets an adapter and no player is created.
        assertNull(a.channelList.getAdapter());
        assertNull(a.player);
    }

    // ---------------------------------------------------------------- AdultsMobileActivity

    @Test
    public void adultsMobile_listsTheAdultChannelsWithCount_firstPlays() throws Exception {
        AdultsMobileActivity a = Robolectric.buildActivity(AdultsMobileActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        assertEquals(List.of("Night Lounge", "Late Club"), names(a.channels));
        assertEquals(2, a.channelList.getAdapter().getCount());
        // The selection callback is called by hand, because a row selection is what fills the
        // count, name and resolution texts on this screen.
        a.channelList.getOnItemSelectedListener().onItemSelected(a.channelList, null, 0, 0);
        assertEquals("(1 / 2)", a.channelsCountText.getText().toString());
        assertEquals("Night Lounge", a.channelNameText.getText().toString());
        assertEquals("1280 x 720", a.resolutionText.getText().toString());
        // One check request for 901 on this screen.
        assertEquals(1, requests("/demo/demo/901"));
    }

    @Test
    public void adultsMobile_clickPlaysThenGoesFullscreen_nextPrevButtonsAndKeys() throws Exception {
        AdultsMobileActivity a = Robolectric.buildActivity(AdultsMobileActivity.class).setup().get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        a.channelList.performItemClick(null, 1, 1);
        // Here the switch to Late Club leaves one request on its path, where AdultActivity leaves
        // two.
        waitFor(() -> a.player.getPlaybackState() == 3 && requests("/demo/demo/902") == 1);
        assertEquals("Late Club", a.currentChannel.name);
        a.channelList.performItemClick(null, 1, 1);
        assertTrue(a.fullscreen);
        // In fullscreen, the prev and next buttons step through the list as the keys do.
        a.prevButton.performClick();
        assertEquals("Night Lounge", a.currentChannel.name);
        a.nextButton.performClick();
        assertEquals("Late Club", a.currentChannel.name);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Night Lounge", a.currentChannel.name);
        // Clicking the current row (Night Lounge, after DPAD_DOWN) while in fullscreen leaves
        // fullscreen, the reverse of the earlier click that entered it.
        a.channelList.performItemClick(null, 0, 0);
        assertFalse(a.fullscreen);
    }

    @Test
    public void both_afterPauseAndResumeATapOnTheCurrentChannelPlaysItAgain() throws Exception {
        ActivityController<AdultActivity> tv = Robolectric.buildActivity(AdultActivity.class).setup();
        AdultActivity a = tv.get();
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3);
        // After pause and resume, a tap on the playing channel must still count: it must open
        // 901.ts a second time.
        tv.pause().resume();
        a.channelList.performItemClick(null, 0, 0);
        waitFor(() -> a.player != null && a.player.getPlaybackState() == 3 && requests("/live/demo/demo/901.ts") == 2);

        ActivityController<AdultsMobileActivity> phone = Robolectric.buildActivity(AdultsMobileActivity.class).setup();
        AdultsMobileActivity m = phone.get();
        waitFor(() -> m.player != null && m.player.getPlaybackState() == 3);
        phone.pause().resume();
        m.channelList.performItemClick(null, 0, 0);
        waitFor(() -> m.player != null && m.player.getPlaybackState() == 3);
        assertEquals("Night Lounge", m.currentChannel.name);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void adultsMobile_afterAStreamErrorShowsTheInfoAndPlaysAgain() throws Exception {
        Map<String, Object> xtream = (Map<String, Object>) server.data().get("xtream");
        ((List<Map<String, Object>>) xtream.get("accounts")).get(0).put("status", "Disabled");
        // With the first account disabled, the stream fails; the screen must then show the info
        // layout after one check of 901.
        AdultsMobileActivity a = Robolectric.buildActivity(AdultsMobileActivity.class).setup().get();
        waitFor(() -> a.channelInfoLayout.getVisibility() == View.VISIBLE && requests("/demo/demo/901") == 1);
        // After time passes, the screen tries again, which shows up as a second check request.
        later(2);
        waitFor(() -> requests("/demo/demo/901") > 1);
    }

    @Test
    public void adultsMobile_withNoAdultCategoryTheScreenStaysEmpty() throws Exception {
        removeAdultCategory();
        AdultsMobileActivity a = Robolectric.buildActivity(AdultsMobileActivity.class).setup().get();
        waitFor(() -> requests("/player_api.php") == 1);
        Thread.sleep(500);
        idle();
        assertTrue(a.channels.isEmpty());
        assertNull(a.channelList.getAdapter());
        assertNull(a.player);
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private void removeAdultCategory() {
        // Removes every live category whose name contains "adult" in any case. String.valueOf
        // turns a missing name into "null", so such entries stay.
        Map<String, Object> xtream = (Map<String, Object>) server.data().get("xtream");
        ((List<Map<String, Object>>) xtream.get("live_categories"))
                .removeIf(c -> String.valueOf(c.get("category_name")).toLowerCase().contains("adult"));
    }

    private long requests(String path) {
        // Counts only exact path matches, so /demo/demo/901 and /live/demo/demo/901.ts are tallied
        // apart.
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }
}
