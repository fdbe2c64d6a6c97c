// Stand-in for Volley's com.android.volley.Request (obfuscated b.b.b.m). It is a real Volley Request, so it
// runs through the real RequestQueue. The code writes the retry policy (n) and the should-cache flag (j) as
// fields; n.a(m) hands them to the real setters before adding the request. getHeaders()/getParams() hand on
// to h()/i(), which the requests override; errors reach the o.a listener as an s.
package b.b.b;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

public abstract class m<T> extends Request<T> {
    /** mRetryPolicy (setRetryPolicy); null keeps Volley's default policy */
    public e_2 n;
    /** mShouldCache (setShouldCache) */
    public boolean j = true;

    public m(int method, String url, final o.a errorListener) {
        super(method, url, errorListener == null ? null : (VolleyError error) -> errorListener.a(error instanceof s ? (s) error : new s(error)));
    }

    /** getHeaders: the extra request headers */
    public Map<String, String> h() {
        return Collections.emptyMap();
    }

    /** getParams: the form fields of the body; null sends none */
    public Map<String, String> i() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return h();
    }

    @Override
    protected Map<String, String> getParams() {
        return i();
    }
}
