// Stand-in for the downloader component's monitor holder (obfuscated name): returns the monitor
// the host set, null by default.
package com.ss.android.socialbase.downloader.downloader;

public class dl {

	public static volatile Object monitor;

	public static Object m() {
		return monitor;
	}
}
