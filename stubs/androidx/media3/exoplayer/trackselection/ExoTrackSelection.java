// Stand-in for media3's track selection contract and its definition.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;

public interface ExoTrackSelection {
  final class Definition {
    public final TrackGroup group;
    public final int[] tracks;
    public final int type;

    public Definition(TrackGroup group, int... tracks) {
      this.group = group;
      this.tracks = tracks;
      this.type = 0;
    }
  }
}
