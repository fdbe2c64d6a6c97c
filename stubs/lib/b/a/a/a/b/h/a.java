// Stand-in for android-youtube-player's listener.AbstractYouTubePlayerListener (obfuscated b.a.a.a.b.h.a):
// every callback does nothing unless overridden.
package b.a.a.a.b.h;

import b.a.a.a.b.e_2;
import b.a.a.a.b.f_2;

public abstract class a {

    /** onReady(youTubePlayer) */
    public void a(f_2 youTubePlayer) {
    }

    /** onStateChange(youTubePlayer, state) */
    public void a(f_2 youTubePlayer, e_2 state) {
    }

    /** onCurrentSecond(youTubePlayer, second) */
    public void a(f_2 youTubePlayer, float second) {
    }

    /** onVideoDuration(youTubePlayer, duration) */
    public void c(f_2 youTubePlayer, float duration) {
    }
}
