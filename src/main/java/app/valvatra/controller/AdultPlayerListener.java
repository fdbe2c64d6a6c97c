/*
 * Player event listener through which ExoPlayer drives AdultActivity's screen via the activity's
 * public fields. Reaching the ready state hides videoViewLayout, the same view
 * AdultPlaybackListener hides on the first frame. An error, while a player and a current channel
 * exist, shows channelInfoLayout for two seconds, then hides it along with the EPG, and posts
 * replayRunnable on the activity's handler after four seconds. All other callbacks do nothing.
 */
package app.valvatra.controller;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.media.valvatra.AdultActivity;

public class AdultPlayerListener implements Player.EventListener {
    public final AdultActivity activity;

    public AdultPlayerListener(AdultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: player is ready
        if (playbackState != Player.STATE_BUFFERING && playbackState == Player.STATE_READY) {
            if (activity.videoViewLayout != null)
                activity.videoViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("AdultActivity", "onPlayerError: called ");

        // Without a player or a current channel an error is only logged: no banner and no replay.
        if (activity.player != null && activity.currentChannel != null) {
            // The banner and its hide timer are set up only while the banner is hidden, so errors
            // arriving while it shows add no further hide runnables, though each still posts a
            // replay.
            if (activity.channelInfoLayout.getVisibility() == View.GONE) {
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
                // Handler() with no argument uses the calling thread's Looper, so the hide runs on
                // the thread that delivered the error.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.channelInfoLayout.setVisibility(View.GONE);
                        activity.hideEpg();
                    }
                }, 2000);
            }
            activity.handler.postDelayed(activity.replayRunnable, 4000);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }
}
