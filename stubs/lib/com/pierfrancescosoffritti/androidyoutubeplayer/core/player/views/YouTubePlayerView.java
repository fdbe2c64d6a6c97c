// Stand-in for android-youtube-player's com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
// (a View, observed by the activity's Lifecycle). Nothing is fetched: the view becomes ready right after it is
// made and calls onReady on the listeners added by then; its player records the video id it is given and
// whether it plays.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<AbstractYouTubePlayerListener> listeners = new CopyOnWriteArraySet<>();
    private final Player player = new Player();
    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            for (AbstractYouTubePlayerListener listener : listeners)
                listener.onReady(player);
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mainHandler.post(readyRunnable);
    }

    public boolean addYouTubePlayerListener(AbstractYouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    public void release() {
        mainHandler.removeCallbacks(readyRunnable);
        listeners.clear();
        player.playing = false;
    }

    private static final class Player implements YouTubePlayer {
        String videoId;
        boolean playing;

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            this.videoId = videoId;
            playing = true;
        }

        @Override
        public void play() {
            playing = videoId != null;
        }

        @Override
        public void pause() {
            playing = false;
        }
    }
}
