package app.valvatra.controller;

import android.util.Log;

import com.media.valvatra.HomeActivity;

/**
 * Answer of the JSON config request (AppConfig.jsonRequestPath) on the home screen; it is only
 * logged there (the splash shows its email and phone).
 */
public class JsonRequestListener implements b.b.b.o.b_2 {
    public final HomeActivity activity;

    public JsonRequestListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        Log.d("HomeActivity", "config response: " + response);
    }
}
