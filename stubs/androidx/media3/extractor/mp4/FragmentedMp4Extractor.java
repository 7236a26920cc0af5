// Stand-in for media3's fragmented MP4 extractor: its track modification hook.
package androidx.media3.extractor.mp4;

public class FragmentedMp4Extractor {
  /** Subclasses may replace or drop (null) a track; by default it is kept as it is. */
  public Track modifyTrack(Track track) {
    return track;
  }
}
