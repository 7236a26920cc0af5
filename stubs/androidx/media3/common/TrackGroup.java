// Stand-in for media3's group of tracks.
package androidx.media3.common;

public final class TrackGroup {
  public final int length;

  public TrackGroup(int length) {
    this.length = length;
  }
}
