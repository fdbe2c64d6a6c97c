// Stand-in for Volley's com.android.volley.Response (obfuscated b.b.b.o): only its two listener types.
package b.b.b;

public final class o {
    private o() {
    }

    /** Response.ErrorListener: a(s) is onErrorResponse */
    public interface a {
        void a(s error);
    }

    /** Response.Listener: a(T) is onResponse */
    public interface b_2<T> {
        void a(T response);
    }
}
