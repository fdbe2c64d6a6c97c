package app.valvatra.controller;

import com.media.valvatra.SplashActivity;

/**
 * Only prints the stack trace; the splash activity gets no callback.
 */
public class SplashErrorListener implements b.b.b.o.a {
    public SplashErrorListener(SplashActivity splashActivity) {
    }

    @Override
    public void a(b.b.b.s volleyError) {
        volleyError.printStackTrace();
    }
}
