/* Stand-in for the short-drama SDK (not served here), found by DramaBridge through reflection: a drama. */
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public final long id;

    public DJXDrama(long id) {
        this.id = id;
    }
}
