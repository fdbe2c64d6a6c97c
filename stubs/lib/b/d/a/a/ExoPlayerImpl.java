// Stand-in for ExoPlayer 2.x ExoPlayerImpl (unnamed in the code: the type of SimpleExoPlayer's field c);
// only its listener list h, to which the code adds its Player.EventListener holders.
package b.d.a.a;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayerImpl {
    public final CopyOnWriteArrayList<n.a> h = new CopyOnWriteArrayList<>();
}
