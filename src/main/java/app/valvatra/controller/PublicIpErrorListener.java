/*
 * Volley error handler for the first public IP lookup: it prints the error and falls back to the
 * ipify lookup through HomeActivity.fetchIpLocation.
 */
package app.valvatra.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.media.valvatra.HomeActivity;

/**
 * The first public IP source failed: asks the second one (HomeActivity.fetchPublicIp, whose own
 * error ends the chain).
 */
public class PublicIpErrorListener implements Response.ErrorListener {
    public final HomeActivity activity;

    public PublicIpErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // The held activity is passed on, so the fallback reports to the same screen.
        HomeActivity.fetchIpLocation(activity, "http://api.ipify.org");
    }
}
