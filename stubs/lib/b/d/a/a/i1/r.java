// Stand-in for ExoPlayer 2.x upstream.DefaultDataSourceFactory (obfuscated b.d.a.a.i1.r): http(s) URLs are
// opened by the base factory it wraps.
package b.d.a.a.i1;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class r {
    private final b.d.a.a.z0.b.b_2 baseDataSourceFactory;

    public r(Context context, p listener, b.d.a.a.z0.b.b_2 baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    /** Opens uri through the base factory; gives its Content-Length, or -1 if unknown. */
    public long open(Uri uri) throws IOException {
        return baseDataSourceFactory.open(uri);
    }
}
