// Stand-in for Volley's com.android.volley.RequestQueue (obfuscated b.b.b.n): wraps a real RequestQueue.
// a(m) is add: it first hands the fields the code wrote on the request (retry policy n, should-cache j)
// to the real setters.
package b.b.b;

import com.android.volley.RequestQueue;

public class n {
    public final RequestQueue queue;

    public n(RequestQueue queue) {
        this.queue = queue;
    }

    /** add */
    public <T> m<T> a(m<T> request) {
        if (request.n != null) {
            request.setRetryPolicy(request.n);
        }
        request.setShouldCache(request.j);
        queue.add(request);
        return request;
    }
}
