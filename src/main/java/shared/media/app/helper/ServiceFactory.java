/*
 * Hands out one Volley request queue per application context. It creates and starts the queue on
 * first use, and stops the previous queue when a different application context asks.
 */
package shared.media.app.helper;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Makes the app's network service: the Volley request queue (one per application context, shared
 * by every screen).
 */
public final class ServiceFactory {
    private static Context queueContext;
    private static RequestQueue queue;

    private ServiceFactory() {
    }

    /** The request queue of the context's application; the first call makes and starts it. */
    public static synchronized RequestQueue newRequestQueue(Context context) {
        // Keying on the application context means every activity of one app gets the same queue.
        // The synchronized method keeps two threads from both creating one.
        Context appContext = context.getApplicationContext();
        if (queue == null || queueContext != appContext) {
            // A new application (a new test run) gets its own queue; the old one stops.
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return queue;
    }
}
