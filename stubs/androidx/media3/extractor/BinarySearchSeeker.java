// Stand-in for media3's binary search seeker: its timestamp converter.
package androidx.media3.extractor;

public abstract class BinarySearchSeeker {
  public interface SeekTimestampConverter {
    long timeUsToTargetTime(long timeUs);
  }
}
