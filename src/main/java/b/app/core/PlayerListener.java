/*
 * Watches the activity's player. On STATE_READY it hides the video layout. On an error while a
 * channel is loaded, it shows the channel info for a short time and schedules the activity's
 * replayRunnable on the activity's handler. Every other callback is empty.
 */
package b.app.core;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.media.valvatra.XExoPlayerM3UActivity;

/**
 * Player event listener of XExoPlayerM3UActivity: hides the video layout once the player is
 * ready; after an error shows the channel info for 2 s and replays the channel after 4 s.
 */
public class PlayerListener implements Player.EventListener {
    public final XExoPlayerM3UActivity activity;

    public PlayerListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: player is ready
        if (playbackState == Player.STATE_READY) {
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
        Log.d("XExoPlayerM3UActivity", "onPlayerError: called ");
        // Without a player or a current channel there is nothing to replay, so the error is only
        // logged.
        if (activity.player != null && activity.currentChannel != null) {
            // If the channel info is already visible, no new hide timer is posted.
            if (activity.channelInfoLayout.getVisibility() == View.GONE) {
                activity.channelInfoLayout.setVisibility(View.VISIBLE);
                // A new Handler on the calling thread hides the channel info and the EPG layout
                // 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.channelInfoLayout.setVisibility(View.GONE);
                        activity.hideEpgLayout();
                    }
                }, 2000);
            }
            // Posted on every error, including when the info was already showing, so the replay
            // runs about 2 s after the info has been hidden.
            activity.handler.postDelayed(activity.replayRunnable, 4000);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }
}
