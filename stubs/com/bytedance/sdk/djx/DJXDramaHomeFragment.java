/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: the drama home page, built from its params. */
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

public class DJXDramaHomeFragment extends Fragment {
    public final DJXWidgetDramaHomeParams params;

    public DJXDramaHomeFragment(DJXWidgetDramaHomeParams params) {
        this.params = params;
    }
}
