// Stand-in for the download library's jump activity: an empty Activity.
package com.ss.android.downloadlib.activity;

import android.app.Activity;

public class JumpKllkActivity extends Activity {
}
