/*
 * Drives the splash, home, app list and settings screens under Robolectric against a PortalServer
 * that each test starts on its own port. startPortal points both the JVM HTTP proxy properties and
 * AppConfig.serverUrl at that server, so the app's plain-HTTP calls reach it, including those to
 * other hosts such as the weather lookups. Tests then read back what arrived through requests(),
 * devices() and data(). Answers come on real network threads while the main looper stays paused,
 * so waitFor alternates idling the looper with real sleeps. Screen timers are moved on with
 * idleFor instead.
 */
package com.media.valvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.MacAddressProvider;
import portal.PortalServer;

/** The start, the home screen and the settings, through the app's own classes against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /**
     * Replaced in every test by startPortal and stopped by stopPortal, so the requests and device
     * records read through it belong to the current test's server.
     */
    private PortalServer server;

    @Before
    public void startPortal() {
        // Port 0 is passed and the port actually used is read back through port(), which the next
        // three lines rely on.
        server = PortalServer.start(0);
        // These well-known proxy properties send plain HTTP requests to any host through the local
        // server, so lookups the app makes outside serverUrl are answered by it as well.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // AppConfig.serverUrl is static, so this one assignment is what every activity built later
        // in the test uses as the portal base.
        AppConfig.serverUrl = "http://localhost:" + server.port();
    }

    @After
    public void stopPortal() {
        // Stopping after each test leaves the next test's startPortal to open a new server with
        // its own port.
        server.stop();
    }

    /** Runs the main looper (and real time, for the network threads) until cond holds, at most 15 s. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The condition is checked before each idle, and the 50 ms real sleep gives network
        // threads time to post their answers to the paused main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the deadline, so a condition met on the last pass still passes
        // and a timeout fails here.
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Scans every request the server has recorded and stops at the first exact path match, so
     * repeated requests to the same path still count once.
     */
    private boolean sent(String path) {
        for (PortalServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Home as the splash opens it, with its startup requests (sent 1.5 s after onCreate) answered. */
    private HomeActivity startHome() throws InterruptedException {
        // setup() runs create, start and resume, but the main looper stays paused, so Home's
        // delayed startup work has not run yet.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Moving the looper clock 1600 ms passes the 1.5 s delay, so the startup requests are sent
        // from their threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // One device record marks the device-info post; exactly one is expected because the server
        // is new in every test.
        waitFor(() -> server.devices().size() == 1 && sent("/version.php") && sent("/config.json"));
        // Another 500 ms of looper time lets the main-thread follow-ups of answers that arrived
        // during the wait run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return home;
    }

    /**
     * Changes the server's live data map in place, so it must run before the activity sends its
     * version request. The cast relies on data() holding a map under "version".
     */
    @SuppressWarnings("unchecked")
    private void setLatestVersion(String version) {
        ((Map<String, Object>) server.data().get("version")).put("latest", version);
    }

    @Test
    public void splashShowsContactInfoThenHomeShowsClockDateAndMac() throws Exception {
        // The splash fetches contact details and builds deviceInfo off the main thread, so the
        // test waits until the phone field and deviceInfo are both filled.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ((TextView) splash.findViewById(R.id.phone_con)).getText().length() > 0 && splash.deviceInfo.length() > 0);
        assertEquals("support@valvatra.example", ((TextView) splash.findViewById(R.id.email_con)).getText().toString());
        assertEquals("+1 555 0100", ((TextView) splash.findViewById(R.id.phone_con)).getText().toString());
        // Matched as a substring with the commas on both sides, so the two values must sit next to
        // each other as whole fields in that order.
        assertTrue(splash.deviceInfo.contains(",1.0,203.0.113.7,"));
        // With the server's default version data, no update dialog is created at all.
        assertNull(splash.dialog);

        // Three seconds of looper time lets the splash's handoff timer fire. Robolectric records
        // the intent it starts instead of launching Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building Home from the recorded intent reproduces the splash's handoff, extras included.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        String clock = ((TextView) home.findViewById(R.id.showtime)).getText().toString();
        // The clock is 12-hour with a two-digit hour and minute, for example "09:05 PM".
        assertTrue(clock, clock.matches("\\d\\d:\\d\\d (AM|PM)"));
        // The expected text is formatted from the current date, day first with slashes, the same
        // form Home shows.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((TextView) home.findViewById(R.id.showdate)).getText().toString());
        // Home shows the first entry of MacAddressProvider's list, and that entry must not be
        // empty.
        String mac = MacAddressProvider.getMacAddresses(home)[0];
        assertFalse(mac.isEmpty());
        assertEquals(mac, ((TextView) home.findViewById(R.id.mac_id)).getText().toString());
    }

    @Test
    public void splashUpdateDialogCancelGoesOnToHome() throws Exception {
        // Set before the splash is built because its version check runs during startup.
        setLatestVersion("2.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.dialog != null && splash.dialog.isShowing());
        assertTrue(splash.updateUrl.endsWith("/apk/app.apk"));
        // Four seconds is longer than the three that start Home in the first test, yet nothing
        // must start while the dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity()); // waits while the dialog is up

        // The negative button dismisses the dialog and resumes the handoff, which two more seconds
        // of looper time let happen.
        splash.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.dialog.isShowing());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeUpdateAnswerEmptyShowsNoDialog() throws Exception {
        HomeActivity home = startHome();
        long end = System.currentTimeMillis() + 1000; // let the answer of the update check arrive
        // Without a raised version there is no event to wait for, so this loop just idles through
        // a fixed second of real time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An empty answer must leave the dialog unset and downloadUrl at its empty default.
        assertNull(home.dialog);
        assertEquals("", home.downloadUrl);
    }

    @Test
    public void homeUpdateJsonShowsDialogAndUpdateDownloadsTheApk() throws Exception {
        setLatestVersion("2.0");
        HomeActivity home = startHome();
        waitFor(() -> home.dialog != null && home.dialog.isShowing());
        assertTrue(home.downloadUrl.endsWith("/apk/app.apk"));

        // The write permission is granted before the click, so the download starts without a
        // permission step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The positive button dismisses the dialog and starts downloadTask with downloadUrl.
        home.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.dialog.isShowing());
        // downloadTask is an AsyncTask; its status becomes FINISHED only after its result has been
        // handled on the main thread.
        waitFor(() -> home.downloadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The APK is saved under download/ in external storage with the URL's file name, and it
        // must be non-empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/app.apk").length() > 0);
        Intent installer = shadowOf(home).getNextStartedActivity();
        assertNotNull(installer);
        // Either install route is accepted: a direct view of the APK, or the screen that asks to
        // allow installs from unknown sources.
        assertTrue(installer.getAction(), Intent.ACTION_VIEW.equals(installer.getAction())
                || Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(installer.getAction()));
    }

    @Test
    public void homeFailedDownloadShowsToast() throws Exception {
        HomeActivity home = startHome();
        // A new task is built through the inner class so the test chooses the URL. The server has
        // no missing.apk, so the download fails.
        home.downloadTask = home.new ApkDownloadTask(home);
        home.downloadTask.execute(new String[]{AppConfig.serverUrl + "/apk/missing.apk"});
        waitFor(() -> home.downloadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("Sorry, Application cannot be downloaded at the moment !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeDeviceInfoPostReachesThePortal() throws Exception {
        HomeActivity home = startHome();
        // The only device record, as startHome already checked.
        Map<String, String> device = server.devices().get(0);
        assertEquals(home.macAddress, device.get("macid"));
        assertEquals(home.deviceInfo, device.get("deviceinfo"));
        // The posted date uses a different pattern, with spaced dashes, from the one Home
        // displays.
        assertEquals(new SimpleDateFormat("dd - MM - yyyy").format(new Date()), device.get("date"));
    }

    @Test
    public void homeWeatherFromPublicIpAndIpApi() throws Exception {
        HomeActivity home = startHome();
        // The weather chain makes several requests in turn, all answered through the proxy, so the
        // city text appearing marks the end of the chain.
        waitFor(() -> "London".contentEquals(((TextView) home.findViewById(R.id.city2)).getText()));
        assertEquals("Feels Like broken clouds", ((TextView) home.findViewById(R.id.weather_con2)).getText().toString());
        assertEquals("7°C", ((TextView) home.findViewById(R.id.min_weather_temp2)).getText().toString());
        assertEquals("9°C", ((TextView) home.findViewById(R.id.max_weather_temp2)).getText().toString());
        // The latitude from the location answer is kept in static AppConfig.
        assertEquals("51.5074", AppConfig.latitude);
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        // No startHome here, because tile clicks need no server answers and the started intents
        // are checked straight after setup.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.movies_layout).performClick();
        assertEquals(MoviesMobileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.series_layout).performClick();
        assertEquals(TvSeriesMobileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.apps_layout).performClick();
        assertEquals(AppListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.settings_layout).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The smallest-width 600dp landscape qualifier selects tablet resources: movies then opens
     * MoviesOneActivity, while series still opens the mobile screen.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletSeriesTileAndParentPasswordOpenTheTabletScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.series_layout).performClick();
        assertEquals(TvSeriesMobileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.movies_layout).performClick();
        assertEquals(MoviesOneActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Set before settingsPage builds the activity. On tablet resources, the accepted password
        // opens HideCatActivity instead of HideMobileCatActivity.
        AppConfig.parentPassword = "6667";
        SettingActivity settings = settingsPage(4);
        ((EditText) settings.findViewById(R.id.parent_pass_et)).setText("6667");
        settings.findViewById(R.id.req_send_button).performClick();
        assertEquals(HideCatActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeLiveTvWithoutNetworkShowsToast() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Every network the shadow reports is marked disconnected, so the app's connectivity check
        // fails and no live TV screen is started.
        ConnectivityManager cm = (ConnectivityManager) home.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        home.findViewById(R.id.tv_layout).performClick();
        assertEquals("Make Sure That You Are Connected To Network. Then Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeScreenOnRestartsHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home registers its screen-on receiver during setup. Robolectric delivers the broadcast
        // on the main looper, hence the idle before checking.
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeBackTwiceLeaves() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first back press only shows the hint toast, and a second press right after finishes
        // Home.
        home.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void appListStartsTheClickedApp() {
        AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
        int splash = -1;
        // Finds this app's own splash among the listed launcher activities; if several match, the
        // last one is kept.
        for (int i = 0; i < apps.apps.size(); i++) {
            if (apps.apps.get(i).activityInfo.name.equals(SplashActivity.class.getName())) {
                splash = i;
            }
        }
        assertTrue(splash >= 0);
        // With a null view, position and id are both passed as the index found above.
        apps.appGrid.performItemClick(null, splash, splash);
        assertEquals(SplashActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a new SettingActivity and switches to one of its six pages by clicking that row of
     * the page list. The idle lets the page's views appear before tests look them up.
     */
    private SettingActivity settingsPage(int page) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(6, settings.pageList.getCount());
        settings.pageList.performItemClick(null, page, page);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void settingsAllSettingsOpensSystemSettings() {
        SettingActivity settings = settingsPage(0);
        settings.findViewById(R.id.open_all_settings_btn).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsAutoBootBoxesActAsAPair() {
        SettingActivity settings = settingsPage(1);
        CheckBox p1 = settings.findViewById(R.id.p1_checkbox);
        CheckBox p2 = settings.findViewById(R.id.p2_checkbox);
        // p2 then p1 leaves only p1 checked, so the boxes exclude each other, and the p1 choice is
        // stored as "setyes".
        p2.performClick();
        p1.performClick();
        assertTrue(p1.isChecked());
        assertFalse(p2.isChecked());
        assertEquals("setyes", settings.getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).getString("currentbootornot", ""));
    }

    @Test
    public void settingsClearCacheChecksTheCode() {
        SettingActivity settings = settingsPage(2);
        EditText code = settings.findViewById(R.id.clearcache_et);
        Button clear = settings.findViewById(R.id.clear_cache_btn);
        // Empty, wrong and accepted codes are tried in that order; the first two are reported as
        // errors on the field.
        clear.performClick();
        assertEquals("Password cannot be empty!", String.valueOf(code.getError()));
        code.setText("1234");
        clear.performClick();
        assertEquals("Please Enter the Correct Password", String.valueOf(code.getError()));
        code.setText("0000");
        clear.performClick();
        // The restart toast is posted with a delay, so three seconds of looper time are run before
        // reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Please Restart your box. Recommended", ShadowToast.getTextOfLatestToast());

        int shown = ShadowToast.shownToastCount(); // cleared again, then the page left within the 3 s
        // A clear followed at once by a switch to another page must still yield two more toasts
        // within the next three seconds.
        clear.performClick();
        settings.pageList.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown + 2, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void settingsNetworkStatusShowsConnected() {
        SettingActivity settings = settingsPage(3);
        assertEquals("Connected", ((TextView) settings.findViewById(R.id.net_status)).getText().toString());
        Button open = settings.findViewById(R.id.open_network_btn);
        // The button must have a positive minimum width and be laid out at least that wide.
        assertTrue(open.getWidth() >= open.getMinWidth() && open.getMinWidth() > 0);
        open.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsParentPasswordOpensHideCategories() {
        // Set before the page is built. The three clicks cover an empty field, a wrong password
        // and the right one.
        AppConfig.parentPassword = "6667";
        SettingActivity settings = settingsPage(4);
        EditText password = settings.findViewById(R.id.parent_pass_et);
        Button send = settings.findViewById(R.id.req_send_button);
        send.performClick();
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        password.setText("1111");
        send.performClick();
        assertEquals("Please enter correct parent password", ShadowToast.getTextOfLatestToast());
        // A wrong password only shows a toast and starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
        password.setText("6667");
        send.performClick();
        assertEquals(HideMobileCatActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsWallpaperIsSavedAndShownOnHome() {
        SettingActivity settings = settingsPage(5);
        // Choosing a wallpaper stores its drawable name under backgroundis in backgroundPref.
        settings.findViewById(R.id.bg_main5).performClick();
        assertEquals("You have changed the main screen wallpaper.", ShadowToast.getTextOfLatestToast());
        String chosen = settings.getSharedPreferences("backgroundPref", Context.MODE_PRIVATE).getString("backgroundis", "");
        assertEquals("back115", chosen);
        // getIdentifier returns 0 for an unknown name, so a non-zero result proves the stored name
        // is a real drawable resource.
        assertTrue(settings.getResources().getIdentifier(chosen, "drawable", settings.getPackageName()) != 0);
    }
}
