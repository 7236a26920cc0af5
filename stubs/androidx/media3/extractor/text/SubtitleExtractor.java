// Stand-in for media3's subtitle extractor: keeps the cues it is handed.
package androidx.media3.extractor.text;

import java.util.ArrayList;
import java.util.List;

public class SubtitleExtractor {
  /** The cues received, in arrival order. */
  public final List<CuesWithTiming> cues = new ArrayList<>();

  public static void a(SubtitleExtractor extractor, CuesWithTiming cuesWithTiming) {
    extractor.cues.add(cuesWithTiming);
  }
}
