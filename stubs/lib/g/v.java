// Stand-in for OkHttp's okhttp3.OkHttpClient (obfuscated g.v): it is a real OkHttpClient; v.b_2 stands for
// OkHttpClient.Builder (final in OkHttp 4, so it holds a real Builder).
package g;

import okhttp3.OkHttpClient;

public class v extends OkHttpClient {

    public v() {
        super();
    }

    public v(b_2 builder) {
        super(builder.builder);
    }

    /** OkHttpClient.Builder */
    public static final class b_2 {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    }
}
