// Stand-in for the video engine's preload strategy: records the last preload result.
package com.ss.ttvideoengine.strategy.preload;

public class StrategyPreload {
  public int lastCode;
  public String lastMessage;

  public static void a(StrategyPreload preload, int code, String message) {
    preload.lastCode = code;
    preload.lastMessage = message;
  }
}
