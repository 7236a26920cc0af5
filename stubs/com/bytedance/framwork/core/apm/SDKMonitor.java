// Stand-in for the APM SDK's monitor: each call is written to the log.
package com.bytedance.framwork.core.apm;

import android.util.Log;

import org.json.JSONObject;

public class SDKMonitor {
	/**
	 * Logs only name and status; the real SDK also reports the JSON.
	 */
	public void monitorService(String serviceName, int status, JSONObject category, JSONObject metric,
			JSONObject duration, JSONObject extra, JSONObject extraLog) {
		Log.i("SDKMonitor", "service " + serviceName + " " + status);
	}

	public void monitorCommonLogInternal(String logType, JSONObject logData, JSONObject extra) {
		Log.i("SDKMonitor", "log " + logType + " " + logData);
	}

	public void monitorSLA(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
		Log.i("SDKMonitor", "sla " + url + " " + status + " " + duration + "ms");
	}
}
