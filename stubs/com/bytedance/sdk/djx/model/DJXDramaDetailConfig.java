/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: drama detail config. */
package com.bytedance.sdk.djx.model;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    public final DJXDramaUnlockAdMode mode;
    public final int freeSet;
    public final IDJXDramaUnlockListener listener;
    public boolean hideRewardDialog;
    public String dramaId;
    public int topOffset;
    public Object adListener;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener listener) {
        this.mode = mode;
        this.freeSet = freeSet;
        this.listener = listener;
    }

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode mode, int freeSet, IDJXDramaUnlockListener listener) {
        return new DJXDramaDetailConfig(mode, freeSet, listener);
    }

    public DJXDramaDetailConfig hideRewardDialog(boolean value) {
        hideRewardDialog = value;
        return this;
    }

    public DJXDramaDetailConfig setDramaId(String value) {
        dramaId = value;
        return this;
    }

    public DJXDramaDetailConfig setTopOffset(int value) {
        topOffset = value;
        return this;
    }

    public DJXDramaDetailConfig adListener(Object value) {
        adListener = value;
        return this;
    }
}
