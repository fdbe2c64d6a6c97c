// Stand-in for ExoPlayer 2.x source.ExtractorMediaSource / ProgressiveMediaSource: a plain progressive stream.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.IOException;

public class ExtractorMediaSource extends MediaSource {
    public static final int DEFAULT_LOADING_CHECK_INTERVAL_BYTES = 1024 * 1024;

    /** The bitrate assumed to turn a Content-Length into a duration, as nothing is decoded: 1 Mbit/s. */
    private static final long ASSUMED_BYTES_PER_MS = 125;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
             DefaultExtractorsFactory extractorsFactory, DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy,
             String customCacheKey, int continueLoadingCheckIntervalBytes, Object tag) {
        // All arguments but uri and the data source factory are ignored.
        super(uri, dataSourceFactory);
    }

    /** The duration follows from the Content-Length; unknown (C.TIME_UNSET) without one. */
    @Override
    public long load() throws IOException {
        long length = dataSourceFactory.open(uri);
        // E.g. 7500000 bytes gives 60000 ms.
        return length > 0 ? length / ASSUMED_BYTES_PER_MS : C.TIME_UNSET;
    }
}
