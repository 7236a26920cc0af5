/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: widget factory. */
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

public class DJXWidgetFactory {
    public DJXDramaHomeFragment createDramaHome(DJXWidgetDramaHomeParams params) {
        return new DJXDramaHomeFragment(params);
    }
}
