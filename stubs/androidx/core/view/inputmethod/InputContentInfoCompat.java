// Stand-in for androidx.core's description of rich content committed by an input method.
package androidx.core.view.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;

public final class InputContentInfoCompat {
  private final Uri contentUri;
  private final ClipDescription description;

  public InputContentInfoCompat(Uri contentUri, ClipDescription description) {
    this.contentUri = contentUri;
    this.description = description;
  }

  public Uri getContentUri() {
    return contentUri;
  }

  public ClipDescription getDescription() {
    return description;
  }

  /** The device grants read access to the content; this stand-in has no grant to ask for. */
  public void requestPermission() {}
}
