/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: drama home params. */
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaHomeParams {
    public DJXDramaDetailConfig detailConfig;
    public boolean showPageTitle;
    public boolean showBackBtn;
    public long topDramaId;
    public int topOffset;

    private DJXWidgetDramaHomeParams() {
    }

    public static DJXWidgetDramaHomeParams obtain(DJXDramaDetailConfig detailConfig) {
        DJXWidgetDramaHomeParams params = new DJXWidgetDramaHomeParams();
        params.detailConfig = detailConfig;
        return params;
    }

    public DJXWidgetDramaHomeParams showPageTitle(boolean value) {
        showPageTitle = value;
        return this;
    }

    public DJXWidgetDramaHomeParams showBackBtn(boolean value) {
        showBackBtn = value;
        return this;
    }

    public DJXWidgetDramaHomeParams topDramaId(long value) {
        topDramaId = value;
        return this;
    }

    public DJXWidgetDramaHomeParams setTopOffset(int value) {
        topOffset = value;
        return this;
    }
}
