// Stand-in for ExoPlayer 2.x ext.okhttp.OkHttpDataSourceFactory: the HTTP data source. It opens a URL with a
// plain GET through the OkHttp call factory it is given (a real OkHttpClient), sending its User-Agent, and
// reads a little.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSourceFactory {
    private static final int READ_BYTES = 16 * 1024;

    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    /** GETs uri and reads up to 16 KB; gives the Content-Length (-1 if unknown); throws on a connection error or status >= 400. */
    public long open(Uri uri) throws IOException {
        // ExoPlayer's factory only creates data sources; here open sends the request at once and
        // stops reading after 16 KB.
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (userAgent != null)
            request.header("User-Agent", userAgent);
        try (Response response = callFactory.newCall(request.build()).execute()) {
            if (response.code() >= 400)
                throw new IOException("Response code: " + response.code());
            try (InputStream in = response.body().byteStream()) {
                byte[] buffer = new byte[READ_BYTES];
                int total = 0;
                int read;
                while (total < READ_BYTES && (read = in.read(buffer, total, READ_BYTES - total)) != -1)
                    total += read;
            }
            return response.body().contentLength();
        }
    }
}
