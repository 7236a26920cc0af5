// Stand-in for the Flutter engine's method channel: registers its handler with the messenger and
// hands native-to-Dart calls to the Dart-side handler the host set on the messenger.
package io.flutter.plugin.common;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler);
  }

  /** Calls the Dart side's handler for this channel; notImplemented when the host set none. */
  public void invokeMethod(String method, Object arguments, Result callback) {
    if (!messenger.sendToDart(name, new MethodCall(method, arguments), callback) && callback != null) {
      callback.notImplemented();
    }
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
