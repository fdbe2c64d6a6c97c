// Stand-in for Glide's com.bumptech.glide.load.engine.DiskCacheStrategy (obfuscated b.c.a.o.m.k): holds the
// real strategy. a_4 is taken as NONE (unsure; the code uses it beside skipMemoryCache(true)).
package b.c.a.o.m;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class k {
    /** NONE */
    public static final k a_4 = new k(DiskCacheStrategy.NONE);

    public final DiskCacheStrategy strategy;

    private k(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
