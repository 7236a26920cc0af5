// Stand-in for material's maskable frame layout: draws its children unclipped.
package com.google.android.material.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class MaskableFrameLayout extends FrameLayout {
  public MaskableFrameLayout(Context context) {
    super(context);
  }

  public static void b(MaskableFrameLayout layout, Canvas canvas) {
    layout.dispatchDraw(canvas);
  }
}
