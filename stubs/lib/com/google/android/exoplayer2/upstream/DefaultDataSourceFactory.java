// Stand-in for ExoPlayer 2.x upstream.DefaultDataSourceFactory: http(s) URLs are opened by the base factory
// it wraps.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import java.io.IOException;

public class DefaultDataSourceFactory {
    private final OkHttpDataSourceFactory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
            OkHttpDataSourceFactory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    /** Opens uri through the base factory; gives its Content-Length, or -1 if unknown. */
    public long open(Uri uri) throws IOException {
        // Every URI goes to the HTTP base factory, file and content ones too, unlike ExoPlayer.
        return baseDataSourceFactory.open(uri);
    }
}
