/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: unlock ad. */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    MODE_SPECIFIC
}
