/*
 * Plays one movie from the intent extras. onCreate reads the url, name, ids and caller tag, wires
 * the on-screen buttons and calls play, which builds a fresh SimpleExoPlayer and starts it. The
 * play state lives in the playing field, and every change goes through setPlaying, which keeps the
 * player, the button label and the time label in step. seekBy moves the position in 10 s steps,
 * and the remote keys call the same methods. finish writes the caller's handoff fields before
 * closing, onPause pauses, and onDestroy releases the player and sets it to null, after which the
 * guarded methods skip it.
 */
package com.media.valvatra;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.valvatra.controller.AppState;
import app.valvatra.controller.MovieItem;
import app.valvatra.controller.PlaybackTimeUtil;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import okhttp3.OkHttpClient;

/**
 * The movie player of both portals (and of series episodes and catch-up): plays the "url" extra
 * through the player with play/pause, 10 s seek and back. On its way out it leaves what its caller
 * reads on return: MoviesOneSingleActivity.incomingStreamId / incomingMIndex for "m3uplay", and
 * AppState.currentMovie / currentIndex for "stalkerplay" (the "portal" extra).
 */
public class ExoNewMoviesPlayerActivity extends AppCompatActivity {

    /**
     * The seek step in milliseconds, used by the rewind and forward buttons and by the left,
     * right, rewind and fast-forward keys.
     */
    public static final long SEEK_STEP_MS = 10000;

    public SimpleExoPlayer player;
    public SurfaceView surfaceView;
    public TextView titleView;
    public TextView timeView;
    public Button playPauseButton;
    public String url;
    public String portal;
    public String streamId;
    /**
     * -1 when the "mIndex" extra is absent; finish hands it back unchanged.
     */
    public int movieIndex;
    /**
     * Matched against MovieItem.id in AppState.allMovies when the screen finishes; -1 when the
     * "vId" extra is absent.
     */
    public int vodId;
    /**
     * The last value passed to setPlayWhenReady; the player may still be buffering while this is
     * true.
     */
    public boolean playing;
    public final PlaybackTimeUtil playbackTimeUtil = new PlaybackTimeUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_new_movies_player);

        // The extras are read without a null check, so the starting intent must carry them; the
        // missing int extras fall back to -1.
        Bundle extras = getIntent().getExtras();
        url = extras.getString("url");
        portal = extras.getString("portal");
        streamId = extras.getString("streamId");
        movieIndex = extras.getInt("mIndex", -1);
        vodId = extras.getInt("vId", -1);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        titleView = (TextView) findViewById(R.id.movie_name_is);
        timeView = (TextView) findViewById(R.id.player_time);
        playPauseButton = (Button) findViewById(R.id.play_pause_button);
        titleView.setText(extras.getString("name"));

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });
        findViewById(R.id.rewind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBy(-SEEK_STEP_MS);
            }
        });
        findViewById(R.id.forward_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBy(SEEK_STEP_MS);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Playback starts as soon as the screen is created.
        play();
    }

    /** Creates the player, hands it the url (HLS for an m3u8/m3u path, else progressive) and starts it. */
    public final void play() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        // EXTENSION_RENDERER_MODE_PREFER tries extension decoders ahead of the built-in ones when
        // both can handle a track.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, new DefaultLoadControl());
        player.setVideoSurfaceView(surfaceView);

        // Network reads go through OkHttp with "ExoNewMoviesPlayer" as the user agent, and the
        // bandwidth meter listens to the transfers.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, new DefaultBandwidthMeter(),
                new OkHttpDataSourceFactory(new OkHttpClient.Builder().build(), "ExoNewMoviesPlayer"));
        Uri uri = Uri.parse(url);
        // Only the last path segment is checked, ignoring case. ".../123.M3U8" picks HLS, while
        // ".../123.mp4" or a url with no path picks the progressive source; a query string does
        // not count.
        String last = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        MediaSource mediaSource;
        if (last.contains("m3u")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(new DefaultHlsExtractorFactory()).createMediaSource(uri);
        } else {
            mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(),
                    new DefaultLoadErrorHandlingPolicy(), null, ExtractorMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES, null);
        }
        // Both reset flags are true, so playback starts from the beginning with no state kept from
        // an earlier source.
        player.prepare(mediaSource, true, true);
        setPlaying(true);
    }

    public final void togglePlay() {
        // Flips the recorded state, not the player's actual state, so a press always alternates
        // between Play and Pause.
        setPlaying(!playing);
    }

    public final void setPlaying(boolean play) {
        // playing is set first, so it follows the request even when no player exists. The button
        // then shows the action the next press will take.
        playing = play;
        if (player != null) {
            player.setPlayWhenReady(play);
        }
        playPauseButton.setText(play ? "Pause" : "Play");
        // The time label is refreshed only here and after seeks, so it does not tick by itself
        // during playback.
        showTime();
    }

    /** Seeks deltaMs from the current position, kept within 0 and the duration when it is known. */
    public final void seekBy(long deltaMs) {
        if (player == null) {
            return;
        }
        // From 5000 ms, a step of -10000 gives max(0, -5000) = 0. From 95000 ms with a 100000 ms
        // duration, +10000 is capped to 100000.
        long position = Math.max(0, player.getCurrentPosition() + deltaMs);
        // An unknown duration is not positive, so only the lower bound of 0 applies.
        if (player.getDuration() > 0) {
            position = Math.min(position, player.getDuration());
        }
        player.seekTo(position);
        showTime();
    }

    public final void showTime() {
        if (player == null) {
            return;
        }
        // "--:--" is shown until the player knows the duration.
        String duration = player.getDuration() > 0 ? playbackTimeUtil.formatTime(player.getDuration()) : "--:--";
        timeView.setText(playbackTimeUtil.formatTime(player.getCurrentPosition()) + " / " + duration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys return true so the system does not act on them as well; every other key,
        // such as back, goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlay();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                setPlaying(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                setPlaying(false);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekBy(-SEEK_STEP_MS);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekBy(SEEK_STEP_MS);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /** Leaves the movie played for the screen that started the player, then closes. */
    @Override
    public void finish() {
        if ("m3uplay".equals(portal)) {
            MoviesOneSingleActivity.incomingStreamId = streamId;
            MoviesOneSingleActivity.incomingMIndex = movieIndex;
        } else if ("stalkerplay".equals(portal)) {
            // There is no break, so when several movies share vodId the last one wins. With no
            // match, currentMovie keeps its earlier value, while currentIndex is still set.
            for (MovieItem movie : AppState.allMovies) {
                if (movie.id == vodId) {
                    AppState.currentMovie = movie;
                }
            }
            AppState.currentIndex = movieIndex;
        }
        // RESULT_OK is set on every exit, whether through the back button, the back key or any
        // other call to finish.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing through setPlaying keeps the button label in step. Nothing in this class resumes
        // playback when the screen returns.
        if (player != null && playing) {
            setPlaying(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Stops and frees the player's resources, then sets the reference to null, so seekBy
            // and showTime return early and setPlaying only updates the label.
            player.stop(false);
            player.release();
            player = null;
        }
    }
}
