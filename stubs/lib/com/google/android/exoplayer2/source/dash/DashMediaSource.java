// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.dash.DashMediaSource and its Factory, over the
// obfuscated stand-ins the code passes it: opening the source GETs the manifest URL (nothing is parsed).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

public final class DashMediaSource extends b.d.a.a.e1.l {

    private DashMediaSource(Uri uri, b.d.a.a.i1.r dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final b.d.a.a.i1.r dataSourceFactory;

        public Factory(b.d.a.a.i1.r dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, dataSourceFactory);
        }
    }
}
