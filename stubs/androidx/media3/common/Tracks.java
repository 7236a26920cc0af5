// Stand-in for media3's current-tracks value.
package androidx.media3.common;

public final class Tracks {}
