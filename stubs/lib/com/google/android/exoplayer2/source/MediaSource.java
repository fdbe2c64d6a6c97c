// Stand-in for ExoPlayer 2.x source.MediaSource / BaseMediaSource: a stream URL and the data source factory
// that opens it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

public abstract class MediaSource {
    protected final Uri uri;
    protected final DefaultDataSourceFactory dataSourceFactory;

    protected MediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Opens the stream (a GET that reads a little) and gives its duration in ms, or C.TIME_UNSET
     * when the source cannot tell it. Throws when the URL fails. Runs off the main thread.
     */
    public long load() throws IOException {
        // Unlike ExoPlayer, no duration is read from a manifest or playlist here.
        dataSourceFactory.open(uri);
        return C.TIME_UNSET;
    }
}
