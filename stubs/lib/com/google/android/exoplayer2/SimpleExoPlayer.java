// Stand-in for ExoPlayer 2.x SimpleExoPlayer, with the members the code calls.
// It decodes nothing: prepare opens the media source's URL with a plain HTTP GET on a background
// thread and reads a little, then on the main thread reports READY (3) to the Player.EventListeners,
// and the video size and first frame to the video listeners; when the URL fails
// (connection error or HTTP status >= 400) it reports an ExoPlaybackException through
// onPlayerError and state IDLE (1). Position, duration, play/pause and stop are kept as plain state.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer {

    public interface VideoListener extends com.google.android.exoplayer2.video.VideoListener {
    }

    /** The size the stand-in reports for every video, as nothing is decoded. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArraySet<com.google.android.exoplayer2.video.VideoListener> videoListeners =
            new CopyOnWriteArraySet<>();
    /** the format of the video being shown, null until ready */
    private Format videoFormat;

    private final DefaultRenderersFactory renderersFactory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SurfaceView surfaceView;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    /** the position at positionTime (elapsedRealtime) */
    private long positionMs;
    private long positionTime;
    /** bumped by prepare, stop and release: the result of an older load is dropped */
    private int loadId;

    /**
     * Context, track selector and load control are ignored; only the renderers factory is kept, to
     * answer getRendererType.
     */
    protected SimpleExoPlayer(Context context, DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        this.renderersFactory = renderersFactory;
    }

    public void addListener(Player.EventListener listener) {
        verifyApplicationThread();
        listeners.addIfAbsent(listener);
    }

    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        videoListeners.add(listener);
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    /**
     * The mode is only stored and never read, unlike ExoPlayer, which hands it to its video
     * renderers.
     */
    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /** The player is to be used on the main thread. */
    private void verifyApplicationThread() {
        if (Looper.myLooper() != Looper.getMainLooper())
            Log.w("SimpleExoPlayer", "Player is accessed on the wrong thread.");
    }

    /** 1 audio, 2 video, 3 text */
    public int getRendererType(int rendererIndex) {
        return renderersFactory.rendererTypes[rendererIndex];
    }

    /** 1 idle, 2 buffering, 3 ready */
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * resetState is ignored, and each call starts its own loader thread rather than ExoPlayer's
     * shared playback thread.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int id = ++loadId;
        holdPosition();
        if (resetPosition)
            positionMs = 0;
        durationMs = C.TIME_UNSET;
        videoFormat = null;
        setPlaybackState(Player.STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = C.TIME_UNSET;
                IOException error = null;
                try {
                    duration = mediaSource.load();
                } catch (IOException e) {
                    error = e;
                }
                final long loadedDuration = duration;
                final IOException loadError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == loadId)
                            onLoaded(loadedDuration, loadError);
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    private void onLoaded(long duration, IOException error) {
        if (error != null) {
            ExoPlaybackException playbackError = new ExoPlaybackException(error);
            for (Player.EventListener listener : listeners)
                listener.onPlayerError(playbackError);
            setPlaybackState(Player.STATE_IDLE);
            return;
        }
        durationMs = duration;
        videoFormat = new Format(null, -1, VIDEO_WIDTH, VIDEO_HEIGHT, null);
        setPlaybackState(Player.STATE_READY);
        for (com.google.android.exoplayer2.video.VideoListener listener : videoListeners)
            listener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f);
        // A first frame is rendered only when there is a surface to render onto.
        if (surfaceView != null) {
            for (com.google.android.exoplayer2.video.VideoListener listener : videoListeners)
                listener.onRenderedFirstFrame();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        holdPosition();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    /**
     * Only the position moves: unlike ExoPlayer, no buffering state and no onSeekProcessed follow
     * a seek. The target is clamped, e.g. seekTo(-5) gives 0 and seekTo(90000) on a 60000 ms
     * stream gives 60000.
     */
    public void seekTo(long positionMs) {
        long position = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET)
            position = Math.min(position, durationMs);
        this.positionMs = position;
        this.positionTime = SystemClock.elapsedRealtime();
    }

    public void stop(boolean reset) {
        loadId++;
        holdPosition();
        if (reset) {
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
        setPlaybackState(Player.STATE_IDLE);
    }

    public void release() {
        loadId++;
        holdPosition();
        playbackState = Player.STATE_IDLE;
        surfaceView = null;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * The position runs on the clock while READY and playing, as nothing is rendered; e.g.
     * positionMs 1000 held 500 ms ago gives 1500.
     */
    public long getCurrentPosition() {
        if (playbackState != Player.STATE_READY || !playWhenReady)
            return positionMs;
        long position = positionMs + SystemClock.elapsedRealtime() - positionTime;
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Fixes the running position before the state or playWhenReady changes. */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
    }

    private void setPlaybackState(int state) {
        if (playbackState == state)
            return;
        holdPosition();
        playbackState = state;
        for (Player.EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }
}
