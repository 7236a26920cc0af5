// Stand-in for media3's base player: its listener notifications.
package androidx.media3.common;

public abstract class SimpleBasePlayer implements Player {
  public static void d(Tracks tracks, Player.Listener listener) {
    listener.onTracksChanged(tracks);
  }

  public static void F(MediaMetadata metadata, Player.Listener listener) {
    listener.onMediaMetadataChanged(metadata);
  }

  public static void s(SimpleBasePlayer player, Player.Listener listener, FlagSet flags) {
    listener.onEvents(player, new Player.Events(flags));
  }
}
