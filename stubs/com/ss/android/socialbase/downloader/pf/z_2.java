// Stand-in for the downloader component's feature switches (obfuscated name): a settable bit mask.
package com.ss.android.socialbase.downloader.pf;

public class z_2 {

	public static volatile int mask;

	public static boolean z(int bit) {
		return (mask & bit) != 0;
	}
}
