/*
 * Reacts to two ExoPlayer events for ExoMobileChannelsActivity, reading and writing its fields
 * directly. When playback becomes ready, it writes the current video size into streamInfo and the
 * resolution view. When an error arrives, it logs playerState and shows channelInfoLayout for two
 * seconds if it was hidden. It then posts the activity's startPlaybackRunnable on the activity's
 * handler four seconds later, so the channel starts again. Every other callback does nothing.
 */
package app.media.controller;

import android.os.Handler;
import android.view.View;

import app.common.text.util.LogMessageBuilder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.media.valvatra.ExoMobileChannelsActivity;

/**
 * Player event listener of ExoMobileChannelsActivity: shows the resolution once the player is
 * ready, and after an error shows the channel info for 2 s and replays the channel after 4 s.
 */
public class ExoMobilePlayerListener implements Player.EventListener {
    public final ExoMobileChannelsActivity activity;

    public ExoMobilePlayerListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: player is ready, show the video resolution
        if (playbackState == Player.STATE_READY) {
            if (activity.player != null && activity.channelResolution != null) {
                try {
                    // getVideoFormat() returns null when no video track is selected, so the
                    // dereference throws and the catch keeps the previous text; a 1920 by 1080
                    // stream shows "1920 x 1080".
                    activity.streamInfo = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                    activity.channelResolution.setText(activity.streamInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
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
        LogMessageBuilder.logValue(LogMessageBuilder.newBuilder("onPlayerError: called "), activity.playerState, "ExoMobileChannelsAct");
        // Only a layout that is fully gone is shown and timed, so a second error within the two
        // seconds queues no extra hide.
        if (activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            // new Handler() binds to the looper of the thread running this callback, so the hide
            // runs on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
        // Each error posts one more delayed start, and earlier pending posts are not removed here,
        // so errors in quick succession trigger several restarts.
        if (activity.player != null && activity.currentChannel != null)
            activity.handler.postDelayed(activity.startPlaybackRunnable, 4000);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }
}
