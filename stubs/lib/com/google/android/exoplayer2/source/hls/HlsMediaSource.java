// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.hls.HlsMediaSource and its Factory, over the
// obfuscated stand-ins the code passes it: opening the source GETs the playlist URL (nothing is parsed).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

public final class HlsMediaSource extends b.d.a.a.e1.l {

    private HlsMediaSource(Uri uri, b.d.a.a.i1.r dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final b.d.a.a.i1.r dataSourceFactory;
        private b.d.a.a.e1.i0.f_2 extractorFactory;

        public Factory(b.d.a.a.i1.r dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorFactory(b.d.a.a.e1.i0.f_2 extractorFactory) {
            this.extractorFactory = extractorFactory;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory);
        }
    }
}
