// Stand-in for the APM crash SDK's host-supplied parameters (com.apm.insight), not served here.
package com.apm.insight;

import java.util.Map;

public interface ICommonParams {
    Map<String, Object> getCommonParams();

    String getDeviceId();
}
