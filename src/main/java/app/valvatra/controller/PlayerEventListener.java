/*
 * Reacts to ExoPlayer events for AdultsMobileActivity. When playback becomes ready it shows the
 * video's size, and on a playback error it schedules restarts of the current channel. The other
 * callbacks are left empty. It writes to the activity's resolution and resolutionText fields and
 * posts work both to the activity's handler and to a new Handler.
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
import com.media.valvatra.AdultsMobileActivity;

public class PlayerEventListener implements Player.EventListener {
    public final AdultsMobileActivity activity;

    public PlayerEventListener(AdultsMobileActivity activity) {
        this.activity = activity;
    }

    /**
     * The empty overrides only satisfy Player.EventListener, so these events are ignored.
     */
    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 2 = buffering, 3 = ready
        if (playbackState != Player.STATE_BUFFERING && playbackState == Player.STATE_READY) {
            // Both the player and the resolution view must exist, or the ready event is ignored.
            if (this.activity.player != null && this.activity.resolutionText != null) {
                try {
                    // Any failure reading the video format, such as a null format, is caught, and
                    // the previous resolution text stays on screen.
                    Log.d("StalkerProtocol", "onPlayerStateChanged: " + this.activity.player.getVideoFormat().width);
                    Log.d("StalkerProtocol", "onPlayerStateChanged: " + this.activity.player.getVideoFormat().height);


                    // Width and height are joined with " x ", so 1920 and 1080 give "1920 x 1080".
                    // The result is kept on the activity as well as shown.
                    this.activity.resolution = this.activity.player.getVideoFormat().width + " x " + this.activity.player.getVideoFormat().height;

                    this.activity.resolutionText.setText(this.activity.resolution);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode)
    {}


    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("StalkerProtocol", "onPlayerError: called");
        // The GONE check allows only one hide-and-restart callback while the error view is
        // visible. After 2000 ms the view hides and the channel is played again.
        if (this.activity.channelInfoLayout.getVisibility() == View.GONE) {
            this.activity.channelInfoLayout.setVisibility(View.VISIBLE);
            // This Handler is created on the thread that delivers the error and runs the restart
            // on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                    // currentChannel is read when the runnable runs, two seconds later, not when
                    // the error arrived.
                    activity.playChannel(activity.currentChannel);
                }
            }, 2000);
        }
        // This retry is separate from the one above. Each error posts playSelectedRunnable 4000 ms
        // later while player and currentChannel exist, so repeated errors queue repeated retries.
        if (this.activity.player != null && this.activity.currentChannel != null) {
            this.activity.handler.postDelayed(this.activity.playSelectedRunnable, 4000);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }





    @Override
    public void onPositionDiscontinuity(int reason) {
    }
}
