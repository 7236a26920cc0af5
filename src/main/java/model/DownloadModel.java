package model;

import android.text.TextUtils;

import org.json.JSONObject;

/** One download item of an ad: its id, the state flags the download tasks set, and its settings. */
public class DownloadModel {

	public long id;

	/** True while the item is being handed to the download dispatcher. */
	public boolean dispatching;

	/** Whether the app was seen to open from its app link. */
	public boolean appLinkOpened;

	/** The deep link that opens the installed app, if the ad has one. */
	public String openUrl;

	/** Download settings of this item; null means the global ones (see settings.DownloadSettings). */
	public JSONObject settings;

	/** Whether this item may open its app: only with a deep link. */
	public boolean canInvokeApp() {
		return !TextUtils.isEmpty(openUrl);
	}
}
