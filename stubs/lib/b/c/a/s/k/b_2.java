// Stand-in for Glide's com.bumptech.glide.request.transition.Transition (obfuscated b.c.a.s.k.b_2), which the
// code only receives: holds the real transition Glide passed.
package b.c.a.s.k;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

public final class b_2 {
    public final Transition<? super Drawable> transition;

    public b_2(Transition<? super Drawable> transition) {
        this.transition = transition;
    }
}
