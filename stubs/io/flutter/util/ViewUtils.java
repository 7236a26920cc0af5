// Stand-in for the Flutter engine's view helpers: the view-type visitor.
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
  public interface ViewVisitor {
    boolean run(View view);
  }

  /** True when the view is an instance of one of the types. */
  public static boolean b(Class<?>[] types, View view) {
    if (types == null) {
      return false;
    }
    for (Class<?> type : types) {
      if (type.isInstance(view)) {
        return true;
      }
    }
    return false;
  }
}
