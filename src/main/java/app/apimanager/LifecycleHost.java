package app.apimanager;

import android.content.Intent;

/** The host (an Activity) that starts resolution activities for a result. */
public interface LifecycleHost {
	void startActivityForResult(Intent intent, int requestCode);
}
