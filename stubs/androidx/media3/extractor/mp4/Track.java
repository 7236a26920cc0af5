// Stand-in for media3's MP4 track description.
package androidx.media3.extractor.mp4;

public final class Track {}
