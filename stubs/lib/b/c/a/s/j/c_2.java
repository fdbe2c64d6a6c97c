// Stand-in for Glide's com.bumptech.glide.request.target.CustomTarget (obfuscated b.c.a.s.j.c_2). It is a
// real CustomTarget<Drawable>: the real callbacks hand on to the obfuscated ones the code overrides:
// a(Object, b_2) onResourceReady, a(Drawable) onLoadFailed, b(Drawable) onLoadStarted, c(Drawable)
// onLoadCleared.
package b.c.a.s.j;

import android.graphics.drawable.Drawable;

import b.c.a.s.k.b_2;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class c_2 extends CustomTarget<Drawable> {

    /** onResourceReady */
    public abstract void a(Object resource, b_2 transition);

    /** onLoadFailed */
    public void a(Drawable errorDrawable) {
    }

    /** onLoadStarted */
    public void b(Drawable placeholder) {
    }

    /** onLoadCleared */
    public abstract void c(Drawable placeholder);

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        a(resource, new b_2(transition));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        a(errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        b(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        c(placeholder);
    }
}
