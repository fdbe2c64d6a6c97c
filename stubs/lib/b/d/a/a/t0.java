// Stand-in for ExoPlayer 2.x SimpleExoPlayer (obfuscated b.d.a.a.t0), with the members the code calls.
// It decodes nothing: prepare opens the media source's URL with a plain HTTP GET on a background
// thread and reads a little, then on the main thread reports READY (3) to the Player.EventListeners
// in c.h, and the video size and first frame to the video listeners in f; when the URL fails
// (connection error or HTTP status >= 400) it reports an ExoPlaybackException (v) through
// onPlayerError and state IDLE (1). Position, duration, play/pause and stop are kept as plain state.
package b.d.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class t0 extends n {

    /** SimpleExoPlayer.VideoListener */
    public interface c_2 extends b.d.a.a.k1.p {
    }

    /** C.TIME_UNSET */
    static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    /** The size the stand-in reports for every video, as nothing is decoded. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    /** the player implementation; c.h holds the Player.EventListeners */
    public final ExoPlayerImpl c = new ExoPlayerImpl();
    /** the video listeners */
    public final CopyOnWriteArraySet<b.d.a.a.k1.p> f = new CopyOnWriteArraySet<>();
    /** videoFormat: the format of the video being shown, null until ready */
    public c0 o_2;

    private final u renderersFactory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SurfaceView surfaceView;
    private int videoScalingMode = 1;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    /** the position at positionTime (elapsedRealtime) */
    private long positionMs;
    private long positionTime;
    /** bumped by prepare, stop and release: the result of an older load is dropped */
    private int loadId;

    public t0(Context context, u renderersFactory, b.d.a.a.g1.d_2 trackSelector, s loadControl) {
        this.renderersFactory = renderersFactory;
    }

    /** setVideoScalingMode */
    public void c(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    /** setVideoSurfaceView */
    public void a(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /** verifyApplicationThread: the player is to be used on the main thread */
    public void y() {
        if (Looper.myLooper() != Looper.getMainLooper())
            Log.w("SimpleExoPlayer", "Player is accessed on the wrong thread.");
    }

    /** getRendererType: 1 audio, 2 video, 3 text */
    public int b(int rendererIndex) {
        return renderersFactory.rendererTypes[rendererIndex];
    }

    /** getPlaybackState: 1 idle, 2 buffering, 3 ready */
    public int k() {
        return playbackState;
    }

    /** prepare(mediaSource, resetPosition, resetState) */
    public void a(final b.d.a.a.e1.l mediaSource, boolean resetPosition, boolean resetState) {
        final int id = ++loadId;
        holdPosition();
        if (resetPosition)
            positionMs = 0;
        durationMs = TIME_UNSET;
        o_2 = null;
        setPlaybackState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = TIME_UNSET;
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
            v playbackError = new v(error);
            for (n.a holder : c.h)
                holder.listener.a(playbackError);
            setPlaybackState(STATE_IDLE);
            return;
        }
        durationMs = duration;
        o_2 = new c0(null, -1, VIDEO_WIDTH, VIDEO_HEIGHT, null);
        setPlaybackState(STATE_READY);
        for (b.d.a.a.k1.p listener : f)
            listener.a(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f);
        // A first frame is rendered only when there is a surface to render onto.
        if (surfaceView != null) {
            for (b.d.a.a.k1.p listener : f)
                listener.b();
        }
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        holdPosition();
        this.playWhenReady = playWhenReady;
        for (n.a holder : c.h)
            holder.listener.a(playWhenReady, playbackState);
    }

    /** seekTo(positionMs) */
    public void a(long positionMs) {
        long position = positionMs == TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (durationMs != TIME_UNSET)
            position = Math.min(position, durationMs);
        this.positionMs = position;
        this.positionTime = SystemClock.elapsedRealtime();
    }

    /** stop(reset) */
    public void c(boolean reset) {
        loadId++;
        holdPosition();
        if (reset) {
            positionMs = 0;
            durationMs = TIME_UNSET;
        }
        setPlaybackState(STATE_IDLE);
    }

    /** release */
    public void w() {
        loadId++;
        holdPosition();
        playbackState = STATE_IDLE;
        surfaceView = null;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (playbackState != STATE_READY || !playWhenReady)
            return positionMs;
        long position = positionMs + SystemClock.elapsedRealtime() - positionTime;
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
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
        for (n.a holder : c.h)
            holder.listener.a(playWhenReady, state);
    }
}
