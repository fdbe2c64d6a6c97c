package shared.media.app.helper;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import b.d.a.a.s;
import b.d.a.a.t0;
import b.d.a.a.u;
import b.d.a.a.g1.d_2;

/**
 * Makes the app's network and player services: the Volley request queue (one per application
 * context, shared by every screen) and the ExoPlayer instance.
 */
public final class ServiceFactory {
    private static Context queueContext;
    private static RequestQueue queue;

    private ServiceFactory() {
    }

    /** The request queue of the context's application; the first call makes and starts it. */
    public static synchronized RequestQueue newRequestQueue(Context context) {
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

    /** ExoPlayerFactory.newSimpleInstance: a player with these renderers, track selector and load control. */
    public static t0 newPlayer(Context context, u renderersFactory, d_2 trackSelector, s loadControl) {
        return new t0(context, renderersFactory, trackSelector, loadControl);
    }
}
