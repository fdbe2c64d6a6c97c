// Stand-in for ExoPlayer 2.x source.dash.DashMediaSource and its Factory: opening the source GETs the
// manifest URL (nothing is parsed).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DashMediaSource extends MediaSource {

    private DashMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Unlike ExoPlayer, no tracks or segments are ever loaded, only the manifest URL.
         */
        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, dataSourceFactory);
        }
    }
}
