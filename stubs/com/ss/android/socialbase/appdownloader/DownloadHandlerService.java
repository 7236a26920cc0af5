// Stand-in for the downloader's handler service: an empty Service.
package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadHandlerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
