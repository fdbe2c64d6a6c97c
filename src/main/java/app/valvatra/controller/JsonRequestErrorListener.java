package app.valvatra.controller;

import com.media.valvatra.HomeActivity;

/**
 * The JSON config request failed: only the stack trace is printed.
 */
public class JsonRequestErrorListener implements b.b.b.o.a {
    public JsonRequestErrorListener(HomeActivity activity) {
    }

    @Override
    public void a(b.b.b.s error) {
        error.printStackTrace();
    }
}
