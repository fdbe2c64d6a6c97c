// Stand-in for Glide's com.bumptech.glide.Glide (obfuscated b.c.a.c_2): a(Context) is with(Context), handing
// on to the real Glide.
package b.c.a;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class c_2 {
    private c_2() {
    }

    /** with */
    public static m a(Context context) {
        return new m(Glide.with(context));
    }
}
