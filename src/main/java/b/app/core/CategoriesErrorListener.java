package b.app.core;

import app.common.text.util.LogMessageBuilder;

import com.media.valvatra.XExoPlayerM3UActivity;

/**
 * Volley error callback of XExoPlayerM3UActivity's category request: tells the activity, then
 * logs the error.
 */
public class CategoriesErrorListener implements b.b.b.o.a {
    public final XExoPlayerM3UActivity activity;

    public CategoriesErrorListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b.b.b.s volleyError) {
        activity.noopStub();
        LogMessageBuilder.logError(volleyError, new StringBuilder().append("Volley error : "), "mylog");
    }
}
