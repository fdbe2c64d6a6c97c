// Stand-in for AndroidX core's androidx.core.content.ContextCompat (obfuscated d.g.e.a): a(Context, int) is
// getColor, handing on to the real ContextCompat.
package d.g.e;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class a {
    private a() {
    }

    /** getColor */
    public static int a(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
