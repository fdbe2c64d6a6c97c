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
     * The first rendered frame hides videoViewLayout (replaying here would restart the stream on
     * every first frame).
     */
    @Override
    public void b() {
        Log.e("AdultActivity", "play");
        if (activity.videoViewLayout != null)
            activity.videoViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

}
