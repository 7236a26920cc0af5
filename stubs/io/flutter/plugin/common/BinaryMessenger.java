// Stand-in for the Flutter engine's messenger: keeps one method-call handler per channel name and
// delivers the Dart side's calls to it; the host sets the Dart side's handler per channel name, which
// gets the native side's calls.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    put(handlers, channel, handler);
  }

  public MethodChannel.MethodCallHandler getMessageHandler(String channel) {
    return handlers.get(channel);
  }

  /** Delivers a call from the Dart side; false when no handler is set on the channel. */
  public boolean send(String channel, MethodCall call, MethodChannel.Result result) {
    return deliver(handlers, channel, call, result);
  }

  /** Sets the Dart side's handler for the channel, as the host app's Dart code would; null removes it. */
  public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
    put(dartHandlers, channel, handler);
  }

  /** Delivers a native call to the Dart side; false when the host set no Dart handler on the channel. */
  public boolean sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
    return deliver(dartHandlers, channel, call, result);
  }

  private static void put(Map<String, MethodChannel.MethodCallHandler> map, String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      map.remove(channel);
    } else {
      map.put(channel, handler);
    }
  }

  private static boolean deliver(Map<String, MethodChannel.MethodCallHandler> map, String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = map.get(channel);
    if (handler == null) {
      return false;
    }
    handler.onMethodCall(call, result);
    return true;
  }
}
