// Stand-in for Volley's com.android.volley.DefaultRetryPolicy (obfuscated b.b.b.e_2): the real policy.
package b.b.b;

import com.android.volley.DefaultRetryPolicy;

public class e_2 extends DefaultRetryPolicy {
    public e_2(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
