// Stand-in for the play services activity that shows a connection resolution: an empty Activity.
package com.google.android.gms.common.api;

import android.app.Activity;

public class GoogleApiActivity extends Activity {
	public static int b_3;
}
