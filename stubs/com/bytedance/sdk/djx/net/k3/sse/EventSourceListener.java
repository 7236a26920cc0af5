// Stand-in for the drama SDK's server-sent events listener.
package com.bytedance.sdk.djx.net.k3.sse;

public abstract class EventSourceListener {}
