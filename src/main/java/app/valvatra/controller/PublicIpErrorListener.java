package app.valvatra.controller;

import com.media.valvatra.HomeActivity;

/**
 * The first public IP source failed: asks the second one (HomeActivity.fetchPublicIp, whose own
 * error ends the chain).
 */
public class PublicIpErrorListener implements b.b.b.o.a {
    public final HomeActivity activity;

    public PublicIpErrorListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b.b.b.s error) {
        error.printStackTrace();
        HomeActivity.fetchIpLocation(activity, "http://api.ipify.org");
    }
}
