// Stand-in for Volley's com.android.volley.VolleyError (obfuscated b.b.b.s). It is a VolleyError; the real
// error Volley delivers is its cause.
package b.b.b;

import com.android.volley.VolleyError;

public class s extends VolleyError {
    public s(VolleyError cause) {
        super(cause);
    }
}
