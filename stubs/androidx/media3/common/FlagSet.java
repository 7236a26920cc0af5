// Stand-in for media3's immutable set of int flags.
package androidx.media3.common;

public final class FlagSet {
  private final int[] flags;

  public FlagSet(int... flags) {
    this.flags = flags.clone();
  }
}
