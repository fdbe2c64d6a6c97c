// Stand-in for Picasso 2.5's com.squareup.picasso.Picasso (obfuscated b.f.a.t): a(Context) is with(Context),
// a(String)/a(int) are load; each hands on to the real Picasso.
package b.f.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public final class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** with */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** load(String) */
    public x a(String path) {
        return new x(picasso.load(path));
    }

    /** load(int), a drawable resource */
    public x a(int resourceId) {
        return new x(picasso.load(resourceId));
    }
}
