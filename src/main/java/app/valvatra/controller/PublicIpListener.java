package app.valvatra.controller;

import android.util.Log;

import com.media.valvatra.HomeActivity;

/**
 * Public IP answer on the home screen: asks ip-api for the location of that IP, which leads to the
 * weather.
 */
public class PublicIpListener implements b.b.b.o.b_2 {
    public final HomeActivity activity;

    public PublicIpListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object result) {
        String ipResult = (String) result;
        try {
            HomeActivity.runLocationRequest(activity, "http://ip-api.com/json/" + ipResult.trim());
        } catch (Exception e) {
            Log.d("HomeActivity", "Exception in PublicIpListener " + e.getLocalizedMessage());
        }
    }
}
