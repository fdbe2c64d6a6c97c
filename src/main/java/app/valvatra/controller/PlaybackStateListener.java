package app.valvatra.controller;

import android.util.Log;

import com.media.valvatra.AdultsMobileActivity;

/**
 * Video listener of AdultsMobileActivity; it only logs the first rendered frame.
 */
public class PlaybackStateListener implements b.d.a.a.t0.c_2 {
    public final AdultsMobileActivity activity;

    public PlaybackStateListener(AdultsMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int height) {
        b.d.a.a.k1.p.a(this, width, height);
    }

    @Override
    public void b() {
        Log.e("AdultsMobileActivity", "play");
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
