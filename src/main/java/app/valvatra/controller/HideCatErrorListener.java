package app.valvatra.controller;

import b.b.a.a.a;

import com.media.valvatra.HideCatActivity;

/**
 * Errors are only logged under "mylog"; the activity is never notified.
 */
public class HideCatErrorListener implements b.b.b.o.a {

    public HideCatErrorListener(HideCatActivity hideCatActivity) {
    }

    @Override
    public void a(b.b.b.s error) {
        a.a(error, a.a("Volley error : "), "mylog");
    }
}
