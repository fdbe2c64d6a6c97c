// Stand-in for Picasso 2.5's com.squareup.picasso.RequestCreator (obfuscated b.f.a.x): hands on to the real
// RequestCreator. The code sets noFade as the field d; into applies it.
package b.f.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

public final class x {
    private final RequestCreator creator;
    /** noFade */
    public boolean d;

    x(RequestCreator creator) {
        this.creator = creator;
    }

    /** placeholder(int) */
    public x b(int placeholderResId) {
        creator.placeholder(placeholderResId);
        return this;
    }

    /** error(int) */
    public x a(int errorResId) {
        creator.error(errorResId);
        return this;
    }

    /** into(ImageView, Callback) */
    public void a(ImageView target, Callback callback) {
        if (d) {
            creator.noFade();
        }
        creator.into(target, callback);
    }
}
