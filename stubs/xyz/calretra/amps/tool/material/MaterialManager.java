// Stand-in for the mediation SDK's ad material manager: keeps the decoded video frame.
package xyz.calretra.amps.tool.material;

import android.graphics.Bitmap;

public class MaterialManager {
  public Bitmap frame;

  public static void b(MaterialManager manager, Bitmap bitmap) {
    manager.frame = bitmap;
  }
}
