// Stand-in for the drama SDK's bundled HTTP request.
package com.bytedance.sdk.djx.net.k3;

public final class Request {
  public final String url;

  public Request(String url) {
    this.url = url;
  }
}
