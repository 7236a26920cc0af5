// Stand-in for the video engine's strategy manager: records the last preload result.
package com.ss.ttvideoengine.strategy;

public class StrategyManager {
  public int lastCode;
  public String lastMessage;

  public static void e(StrategyManager manager, int code, String message) {
    manager.lastCode = code;
    manager.lastMessage = message;
  }
}
