/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: unlock method. */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockMethod {
    METHOD_AD
}
