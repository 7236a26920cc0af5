// Stand-in for media3's random track selection.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;
import java.util.Random;

public final class RandomTrackSelection implements ExoTrackSelection {
  public final TrackGroup group;
  public final int[] tracks;
  public final int type;
  /** Index into [tracks] of the selected track. */
  public final int selectedIndex;

  public RandomTrackSelection(TrackGroup group, int[] tracks, int type, Random random) {
    this.group = group;
    // This stub keeps tracks in the caller's order and only fails on an empty array through
    // nextInt(0). Media3's base selection instead requires at least one track and reorders them by
    // descending bitrate, so here selectedIndex indexes the array as it was passed.
    this.tracks = tracks;
    this.type = type;
    this.selectedIndex = random.nextInt(tracks.length);
  }

  public static final class Factory {
    public final Random random;

    public Factory(int seed) {
      random = new Random(seed);
    }

    public static ExoTrackSelection a(Factory factory, ExoTrackSelection.Definition definition) {
      return new RandomTrackSelection(
          definition.group, definition.tracks, definition.type, factory.random);
    }
  }
}
