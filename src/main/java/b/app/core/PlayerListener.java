package b.app.core;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.media.valvatra.XExoPlayerM3UActivity;

/**
 * Player event listener of XExoPlayerM3UActivity: hides the video layout once the player is
 * ready; after an error shows the channel info for 2 s and replays the channel after 4 s.
 */
public class PlayerListener implements b.d.a.a.m0.b_2 {
    public final XExoPlayerM3UActivity activity;

    public PlayerListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 3: player is ready
        if (playbackState == 3) {
            if (activity.videoViewLayout != null)
                activity.videoViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int i) {
    }

    @Override
    public void a(b.d.a.a.e1.d0 trackGroups, b.d.a.a.g1.k trackSelections) {
    }

    @Override
    public void a(boolean isLoading) {
    }

    @Override
    public void b(int repeatMode) {
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
    }

    @Override
    public void a(b.d.a.a.k0 playbackParameters) {
    }

    @Override
    public void a(b.d.a.a.v error) {
        Log.d("XExoPlayerM3UActivity", "onPlayerError: called ");
        if (activity.player != null && activity.currentChannel != null) {
            if (activity.channelInfoLayout.getVisibility() == View.GONE) {
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.channelInfoLayout.setVisibility(View.GONE);
                        activity.hideEpgLayout();
                    }
                }, 2000);
            }
            activity.handler.postDelayed(activity.replayRunnable, 4000);
        }
    }

    @Override
    public void a(b.d.a.a.u0 timeline, Object manifest, int reason) {
    }
}
