// Stand-in for Volley's com.android.volley.toolbox.StringRequest (obfuscated b.b.b.u.i_2): a b.b.b.m (so a
// real Volley Request) whose body is read as text in the charset the response names (ISO-8859-1 by default,
// as Volley's HttpHeaderParser gives it) and handed to the o.b_2 listener.
package b.b.b.u;

import b.b.b.m;
import b.b.b.o;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class i_2 extends m<String> {
    private final o.b_2<String> listener;

    public i_2(int method, String url, o.b_2<String> listener, o.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
