// Stand-in for the video engine: keeps the output surface it is handed.
package com.ss.ttvideoengine;

import android.view.Surface;
import com.ss.texturerender.VideoSurface;

public class TTVideoEngineImpl {
  public VideoSurface videoSurface;
  public Surface surface;

  /** Takes the surface as the engine's output; 0 is success. */
  public static int g(TTVideoEngineImpl engine, VideoSurface videoSurface, Surface surface) {
    engine.videoSurface = videoSurface;
    engine.surface = surface;
    return 0;
  }
}
