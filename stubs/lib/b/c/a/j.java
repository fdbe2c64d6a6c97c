// Stand-in for Glide's com.bumptech.glide.RequestBuilder<Drawable> (obfuscated b.c.a.j), with the
// BaseRequestOptions members the code calls on it; each hands on to the real RequestBuilder and returns this
// builder (the code casts the results back to j).
package b.c.a;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;

public class j {
    private RequestBuilder<Drawable> builder;

    j(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    /** override(width, height) */
    public j a(int width, int height) {
        builder = builder.override(width, height);
        return this;
    }

    /** the no-argument option the code calls after override; taken as centerCrop (unsure which) */
    public j a() {
        builder = builder.centerCrop();
        return this;
    }

    /** skipMemoryCache */
    public j a(boolean skip) {
        builder = builder.skipMemoryCache(skip);
        return this;
    }

    /** diskCacheStrategy */
    public j a(b.c.a.o.m.k strategy) {
        builder = builder.diskCacheStrategy(strategy.strategy);
        return this;
    }

    /** into(Target) */
    public <Y extends b.c.a.s.j.c_2> Y a(Y target) {
        return builder.into(target);
    }
}
