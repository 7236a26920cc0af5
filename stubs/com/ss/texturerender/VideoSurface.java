// Stand-in for the video engine's render surface and its set-surface listener.
package com.ss.texturerender;

import android.view.Surface;

public class VideoSurface {
  public interface OnSetSurfaceListener {
    int onSetSurface(VideoSurface surface, Surface rawSurface);
  }
}
