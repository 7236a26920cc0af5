// Stand-in for the Flutter engine's standard codec; nothing here encodes or decodes.
package io.flutter.plugin.common;

public class StandardMessageCodec {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
