// Stand-in for media3's media metadata value.
package androidx.media3.common;

public final class MediaMetadata {}
