/*
 * Stores the trimmed response text on SplashActivity and builds the comma-joined deviceInfo string
 * from device, build and address values.
 */
package app.valvatra.controller;

import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.media.valvatra.SplashActivity;

public class SplashIpResponseListener implements Response.Listener<String> {
    public final SplashActivity splashActivity;

    public SplashIpResponseListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // extraInfo is set first because the deviceInfo line below reads it back.
            this.splashActivity.extraInfo = response.trim();
            // The eight fields are model, brand, the os.version property, SDK level, app
            // versionName, extraInfo, and then the IPv4 and IPv6 addresses.
            this.splashActivity.deviceInfo = Build.MODEL + "," + Build.BRAND + "," + System.getProperty("os.version") + "," + Build.VERSION.SDK_INT + "," + AppConfig.versionName + "," + this.splashActivity.extraInfo + "," + this.splashActivity.getIpv4Address() + "," + this.splashActivity.getIpv6Address();
            Log.d("SplashActivity", "fetchPublicIpFromSourceOneVolley: " + this.splashActivity.deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
