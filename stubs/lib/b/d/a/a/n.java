// Stand-in for ExoPlayer 2.x BasePlayer (obfuscated b.d.a.a.n) and its ListenerHolder (n.a).
package b.d.a.a;

public abstract class n {

    /** BasePlayer.ListenerHolder: wraps a Player.EventListener; two holders of one listener are equal. */
    public static final class a {
        public final m0.b_2 listener;

        public a(m0.b_2 listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof a && ((a) other).listener.equals(listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
