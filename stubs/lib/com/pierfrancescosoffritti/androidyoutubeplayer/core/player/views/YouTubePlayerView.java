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

import java.util.concurrent.CopyOnWriteArraySet;

import b.a.a.a.b.f_2;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<b.a.a.a.b.h.a> listeners = new CopyOnWriteArraySet<>();
    private final Player player = new Player();
    private final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            for (b.a.a.a.b.h.a listener : listeners)
                listener.a(player);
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

    public boolean addYouTubePlayerListener(b.a.a.a.b.h.a listener) {
        return listeners.add(listener);
    }

    public void release() {
        mainHandler.removeCallbacks(readyRunnable);
        listeners.clear();
        player.playing = false;
    }

    private static final class Player implements f_2 {
        String videoId;
        boolean playing;

        /** loadVideo */
        @Override
        public void a(String videoId, float startSeconds) {
            this.videoId = videoId;
            playing = true;
        }

        /** play */
        @Override
        public void b() {
            playing = videoId != null;
        }

        @Override
        public void pause() {
            playing = false;
        }
    }
}
