// Stand-in for ijkplayer's video widget tv.danmaku.ijk.media.widget.IjkVideoView (a View), with the members the
// code calls. It decodes nothing: setVideoURI opens the URL with a plain HTTP GET on a background thread,
// sending the headers it was given, and reads a little; then on the main thread it reports onPrepared (and,
// once started, onInfo MEDIA_INFO_VIDEO_RENDERING_START), or onError when the URL fails (connection error or
// HTTP status >= 400).
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    /** IMediaPlayer.MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO, handed to onError */
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    /** The size reported for every video, as nothing is decoded. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private static final int TIMEOUT_MS = 8000;
    private static final int READ_BYTES = 16 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StreamPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Opens uri with the given request headers; playback starts once prepared if start() was called. */
    public void setVideoURI(final Uri uri, final Map<String, String> headers) {
        final StreamPlayer player = new StreamPlayer();
        mediaPlayer = player;
        currentState = STATE_PREPARING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    open(uri, headers);
                } catch (IOException e) {
                    error = e;
                }
                final boolean failed = error != null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == mediaPlayer)
                            onOpened(player, failed);
                    }
                });
            }
        }, "IjkVideoView:open").start();
    }

    private static void open(Uri uri, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            if (status >= 400)
                throw new IOException("HTTP " + status);
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[READ_BYTES];
                int total = 0;
                int read;
                while (total < READ_BYTES && (read = in.read(buffer, total, READ_BYTES - total)) != -1)
                    total += read;
            }
        } finally {
            connection.disconnect();
        }
    }

    private void onOpened(StreamPlayer player, boolean failed) {
        if (failed) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null)
                onErrorListener.onError(player, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            return;
        }
        currentState = STATE_PREPARED;
        player.videoWidth = VIDEO_WIDTH;
        player.videoHeight = VIDEO_HEIGHT;
        if (onPreparedListener != null)
            onPreparedListener.onPrepared(player);
        if (targetState == STATE_PLAYING)
            start();
    }

    public void start() {
        if (mediaPlayer != null && (currentState == STATE_PREPARED || currentState == STATE_PLAYING)) {
            currentState = STATE_PLAYING;
            mediaPlayer.startRendering();
        }
        targetState = STATE_PLAYING;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && currentState == STATE_PLAYING;
    }

    public void stopPlayback() {
        mediaPlayer = null;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /** The media player behind the view: what the listeners are handed. */
    private final class StreamPlayer implements IMediaPlayer {
        int videoWidth;
        int videoHeight;
        private OnInfoListener onInfoListener;
        private boolean renderingStarted;

        @Override
        public int getVideoWidth() {
            return videoWidth;
        }

        @Override
        public int getVideoHeight() {
            return videoHeight;
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
            onInfoListener = listener;
        }

        /** The first start renders the first frame, reported through onInfo. */
        void startRendering() {
            if (renderingStarted)
                return;
            renderingStarted = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (StreamPlayer.this == mediaPlayer && onInfoListener != null)
                        onInfoListener.onInfo(StreamPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }
}
