// Stand-in for the drama SDK's server-sent events helpers: opens a source through a call factory.
package com.bytedance.sdk.djx.net.k3.sse;

import com.bytedance.sdk.djx.net.k3.Call;
import com.bytedance.sdk.djx.net.k3.Request;

public final class EventSources {
  /** Starts the request's call on the factory and returns the source for it. */
  public static EventSource a(Call.Factory factory, Request request, EventSourceListener listener) {
    factory.newCall(request);
    return () -> request;
  }
}
