// Stand-in for media3's default track selector: its per-track info list.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;
import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector {
  public static class Parameters {}

  /** One track of a group, with the renderer's support for it. */
  public static class TrackInfo {
    public final int rendererIndex;
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final int support;

    TrackInfo(int rendererIndex, TrackGroup trackGroup, int trackIndex, int support) {
      this.rendererIndex = rendererIndex;
      this.trackGroup = trackGroup;
      this.trackIndex = trackIndex;
      this.support = support;
    }

    public interface Factory<T> {
      List<T> create(int rendererIndex, TrackGroup group, int[] support);
    }
  }

  /** One TrackInfo for each track of the group. */
  public static List<TrackInfo> a(Parameters params, int rendererIndex, TrackGroup group, int[] support) {
    List<TrackInfo> infos = new ArrayList<>();
    for (int i = 0; i < group.length; i++) {
      infos.add(new TrackInfo(rendererIndex, group, i, support[i]));
    }
    return infos;
  }
}
