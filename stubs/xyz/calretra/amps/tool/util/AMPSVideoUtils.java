// Stand-in for the mediation SDK's video helpers: the decoded frame callback.
package xyz.calretra.amps.tool.util;

import android.graphics.Bitmap;

public final class AMPSVideoUtils {
  public interface VideoFrameCallback {
    void onFrameDecoded(Bitmap bitmap);
  }
}
