/*
 * Boots the app inside Robolectric against a local PortalServer and records what it ends up
 * showing. The proxy properties, AppConfig.serverUrl and a portal account for this device's MAC
 * are all set first, so the app's HTTP reaches that server. The main looper is then driven for a
 * fixed wall-clock time, and each activity the current one starts replaces it. The last screen is
 * dumped as text and as a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.valvatra.controller.AppConfig;
import app.valvatra.controller.MacAddressProvider;
import portal.PortalServer;

/**
 * The app's start here: Robolectric is the host. Starts the portal stand-in, starts the launcher
 * activity (-Dstart.activity, default SplashActivity), lets the app's own flow run (following the
 * activities it starts), then prints the texts on screen and saves target/screen.png.
 * Run by ./start; surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PortalServer server = PortalServer.start(Integer.getInteger("start.port", 8089));
        // The JVM's default ProxySelector honours these properties, so plain HTTP requests go to
        // the local server whatever host they name; they must be set before the app opens any
        // connection.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        AppConfig.serverUrl = "http://localhost:" + server.port();
        String qualifiers = System.getProperty("start.qualifiers", "");
        // An empty value keeps Robolectric's default device; a value such as "land" changes the
        // configuration before any activity is built.
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // The account must exist before the first activity runs, or the app's first portal
        // requests would find no account for this MAC.
        registerThisBox(server);
        String name = System.getProperty("start.activity", "SplashActivity");
        // A bare name such as SplashActivity gets the com.media.valvatra. prefix; a name
        // containing a dot is taken as fully qualified.
        Class<?> cls = Class.forName(name.contains(".") ? name : "com.media.valvatra." + name);
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // before the loop starts.
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
        // With the default of 8, end is now + 8000 ms of real time, not Robolectric time.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks due within the next 200 ms of Robolectric time, so delayed
            // posts and results posted from background threads fire; the sleep gives those threads
            // real time to progress.
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only explicit intents are followed; one without a component is dropped, and the old
            // activity is left where it is.
            if (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                Class<?> nextClass = Class.forName(next.getComponent().getClassName());
                // The intent is passed on so the new activity sees its extras.
                activity = Robolectric.buildActivity(nextClass.asSubclass(Activity.class), next).setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // max(…, 1) keeps createBitmap from throwing when the decor view was never laid out and
        // has zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
        server.stop();
    }

    /** The operator's step: the portal stand-in gets an account for this device's MAC, like its first account. */
    @SuppressWarnings("unchecked")
    private static void registerThisBox(PortalServer server) {
        String mac = MacAddressProvider.getMacAddresses(RuntimeEnvironment.getApplication())[0];
        Map<String, Object> stalker = (Map<String, Object>) server.data().get("stalker");
        List<Object> accounts = (List<Object>) stalker.get("accounts");
        // The first account is copied, not changed, so it keeps its own MAC and the copy differs
        // only in mac.
        Map<String, Object> account = new LinkedHashMap<>((Map<String, Object>) accounts.get(0));
        account.put("mac", mac);
        accounts.add(account);
        System.out.println("portal account for this box: " + mac);
    }

    /**
     * Prints depth first; a view that is not VISIBLE cuts off its whole subtree, and buttons and
     * edit fields count too, as they extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
