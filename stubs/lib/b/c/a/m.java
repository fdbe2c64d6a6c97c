// Stand-in for Glide's com.bumptech.glide.RequestManager, which the code reaches only through c_2.a(Context)
// and never names (b.c.a.m is a name given here). a(...) is load, handing on to the real RequestManager.
package b.c.a;

import com.bumptech.glide.RequestManager;

public final class m {
    private final RequestManager manager;

    m(RequestManager manager) {
        this.manager = manager;
    }

    /** load(String) */
    public j a(String url) {
        return new j(manager.load(url));
    }

    /** load(Integer), a drawable resource */
    public j a(Integer resourceId) {
        return new j(manager.load(resourceId));
    }
}
