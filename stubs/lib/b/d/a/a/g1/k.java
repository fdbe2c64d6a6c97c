// Stand-in for ExoPlayer 2.x trackselection.TrackSelectionArray (obfuscated b.d.a.a.g1.k); the code only names the type.
package b.d.a.a.g1;

public final class k {
}
