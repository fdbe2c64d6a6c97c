/*
 * Volley listener that turns the public IP text into an ip-api location request through
 * HomeActivity.runLocationRequest. Failures are only logged.
 */
package app.valvatra.controller;

import android.util.Log;

import com.android.volley.Response;
import com.media.valvatra.HomeActivity;

/**
 * Public IP answer on the home screen: asks ip-api for the location of that IP, which leads to the
 * weather.
 */
public class PublicIpListener implements Response.Listener<String> {
    public final HomeActivity activity;

    public PublicIpListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String ipResult) {
        try {
            // trim removes surrounding whitespace, so the IP can be appended straight onto the URL
            // path.
            HomeActivity.runLocationRequest(activity, "http://ip-api.com/json/" + ipResult.trim());
        } catch (Exception e) {
            Log.d("HomeActivity", "Exception in PublicIpListener " + e.getLocalizedMessage());
        }
    }
}
