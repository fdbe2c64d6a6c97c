// Stand-in for ExoPlayer 2.x Timeline (obfuscated b.d.a.a.u0); the code only names the type.
package b.d.a.a;

public abstract class u0 {
}
