// Stand-in for material's bottom-sheet drag handle: toggles the attached sheet.
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.view.View;
import androidx.core.view.accessibility.AccessibilityViewCommand;

public class BottomSheetDragHandleView extends View {
  public static final int STATE_NONE = 0;
  public static final int STATE_EXPANDED = 3;
  public static final int STATE_COLLAPSED = 4;

  /** The state of the attached sheet; STATE_NONE while no sheet is attached. */
  public int sheetState = STATE_NONE;

  public BottomSheetDragHandleView(Context context) {
    super(context);
  }

  /** Expands a collapsed sheet or collapses an expanded one; false when no sheet is attached. */
  public static boolean a(
      BottomSheetDragHandleView handle, View view, AccessibilityViewCommand.CommandArguments args) {
    if (handle.sheetState == STATE_NONE) {
      return false;
    }
    handle.sheetState = handle.sheetState == STATE_EXPANDED ? STATE_COLLAPSED : STATE_EXPANDED;
    return true;
  }
}
