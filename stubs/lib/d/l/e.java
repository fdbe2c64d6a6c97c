// Stand-in for AndroidX's androidx.lifecycle.Lifecycle as d.b.k.l.a() returns it (the code never names the
// type; d.l.e is a name given here): a(observer) is addObserver on the real Lifecycle.
package d.l;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

public final class e {
    private final Lifecycle lifecycle;

    public e(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    /** addObserver */
    public void a(LifecycleObserver observer) {
        lifecycle.addObserver(observer);
    }
}
