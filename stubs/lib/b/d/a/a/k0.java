// Stand-in for ExoPlayer 2.x PlaybackParameters (obfuscated b.d.a.a.k0); the code only names the type.
package b.d.a.a;

public final class k0 {
}
