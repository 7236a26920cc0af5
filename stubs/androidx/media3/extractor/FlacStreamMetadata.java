// Stand-in for media3's FLAC stream metadata: its sample arithmetic.
package androidx.media3.extractor;

public final class FlacStreamMetadata {
  public final int sampleRate;
  public final long totalSamples;

  public FlacStreamMetadata(int sampleRate, long totalSamples) {
    this.sampleRate = sampleRate;
    this.totalSamples = totalSamples;
  }

  /** The sample at the time, clamped to the stream. */
  public long getSampleNumber(long timeUs) {
    long sample = timeUs * sampleRate / 1_000_000L;
    return Math.max(0, Math.min(sample, totalSamples - 1));
  }
}
