/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: unlock type. */
package com.bytedance.sdk.djx.model;

public enum DJXUnlockModeType {
    UNLOCKTYPE_DEFAULT
}
