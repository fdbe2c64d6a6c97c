// Stand-in for ExoPlayer 2.x ExtractorMediaSource / ProgressiveMediaSource (obfuscated b.d.a.a.e1.w):
// a plain progressive stream.
package b.d.a.a.e1;

import android.net.Uri;

import java.io.IOException;

public class w extends l {
    /** The bitrate assumed to turn a Content-Length into a duration, as nothing is decoded: 1 Mbit/s. */
    private static final long ASSUMED_BYTES_PER_MS = 125;

    public w(Uri uri, b.d.a.a.i1.r dataSourceFactory, b.d.a.a.a1.e_2 extractorsFactory,
             b.d.a.a.i1.u loadErrorHandlingPolicy, String customCacheKey,
             int continueLoadingCheckIntervalBytes, Object tag) {
        super(uri, dataSourceFactory);
    }

    /** The duration follows from the Content-Length; unknown (C.TIME_UNSET) without one. */
    @Override
    public long load() throws IOException {
        long length = dataSourceFactory.open(uri);
        return length > 0 ? length / ASSUMED_BYTES_PER_MS : Long.MIN_VALUE + 1;
    }
}
