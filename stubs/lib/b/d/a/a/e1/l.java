// Stand-in for ExoPlayer 2.x MediaSource / BaseMediaSource (obfuscated b.d.a.a.e1.l): a stream URL and the
// data source factory that opens it.
package b.d.a.a.e1;

import android.net.Uri;

import java.io.IOException;

public abstract class l {
    protected final Uri uri;
    protected final b.d.a.a.i1.r dataSourceFactory;

    protected l(Uri uri, b.d.a.a.i1.r dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Opens the stream (a GET that reads a little) and gives its duration in ms, or C.TIME_UNSET
     * (Long.MIN_VALUE + 1) when the source cannot tell it. Throws when the URL fails. Runs off the main thread.
     */
    public long load() throws IOException {
        dataSourceFactory.open(uri);
        return Long.MIN_VALUE + 1;
    }
}
