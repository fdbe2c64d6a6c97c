package app.valvatra.controller;

import com.media.valvatra.HomeActivity;

/**
 * The home update check failed: only the stack trace is printed.
 */
public class VersionCheckErrorListener implements b.b.b.o.a {
    public VersionCheckErrorListener(HomeActivity activity) {
    }

    @Override
    public void a(b.b.b.s error) {
        error.printStackTrace();
    }
}
