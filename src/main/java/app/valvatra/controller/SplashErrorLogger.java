package app.valvatra.controller;

import com.media.valvatra.SplashActivity;

/**
 * Prints the stack trace only; nothing on the splash screen changes.
 */
public class SplashErrorLogger implements b.b.b.o.a {

    public SplashErrorLogger(SplashActivity activity) {
    }

    @Override
    public void a(b.b.b.s volleyError) {
        volleyError.printStackTrace();
    }
}
