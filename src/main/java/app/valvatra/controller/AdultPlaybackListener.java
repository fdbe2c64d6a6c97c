package app.valvatra.controller;

import android.util.Log;
import android.view.View;

import com.media.valvatra.AdultActivity;

public class AdultPlaybackListener implements b.d.a.a.t0.c_2 {
    public final AdultActivity activity;

    public AdultPlaybackListener(AdultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int h) {
        b.d.a.a.k1.p.a(this, width, h);
    }

    /**
     * Hides videoViewLayout and starts playback again with the URL held by trackSelector.
     */
    @Override
    public void b() {
        Log.e("AdultActivity", "play");
        if (activity.videoViewLayout != null)
            activity.videoViewLayout.setVisibility(View.GONE);
        activity.playChannel(activity.trackSelector.streamUrl);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

}
