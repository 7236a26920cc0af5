// Stand-in for androidx.webkit's WebView helpers: the start-up callback relay.
package androidx.webkit;

public final class WebViewCompat {
  public interface WebViewStartUpCallback {
    void onSuccess(WebViewStartUpResult result);
  }

  public static void c(WebViewStartUpCallback callback, WebViewStartUpResult result) {
    callback.onSuccess(result);
  }
}
