// Stand-in for media3's track selection helpers: the adaptive selection factory.
package androidx.media3.exoplayer.trackselection;

public final class TrackSelectionUtil {
  public interface AdaptiveTrackSelectionFactory {
    ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition);
  }
}
