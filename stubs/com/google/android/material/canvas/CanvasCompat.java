// Stand-in for material's canvas helpers: the canvas operation.
package com.google.android.material.canvas;

import android.graphics.Canvas;

public final class CanvasCompat {
  public interface CanvasOperation {
    void run(Canvas canvas);
  }
}
