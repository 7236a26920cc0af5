// Stand-in for the drama SDK's bundled HTTP call and its factory.
package com.bytedance.sdk.djx.net.k3;

public interface Call {
  interface Factory {
    Call newCall(Request request);
  }
}
