// Stand-in for androidx.core's input connection helpers: hands committed content to a view.
package androidx.core.view.inputmethod;

import android.content.ClipData;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;

public final class InputConnectionCompat {
  public static final int INPUT_CONTENT_GRANT_READ_URI_PERMISSION = 1;

  public interface OnCommitContentListener {
    boolean onCommitContent(InputContentInfoCompat info, int flags, Bundle opts);
  }

  /** Passes the content to the view's receiver; true when the view consumed all of it. */
  public static boolean a(View view, InputContentInfoCompat info, int flags, Bundle opts) {
    if (view == null) {
      return false;
    }
    if ((flags & INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
      try {
        info.requestPermission();
      } catch (Exception e) {
        return false;
      }
    }
    ClipData clip = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
    ContentInfo payload =
        new ContentInfo.Builder(clip, ContentInfo.SOURCE_INPUT_METHOD).setExtras(opts).build();
    return view.performReceiveContent(payload) == null;
  }
}
