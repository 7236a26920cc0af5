// Stand-in for the downloader's download info: its status (zw) and whether it may resume (jq).
package com.ss.android.socialbase.downloader.e;

public class dl {
	private final int status;
	private final boolean resumable;

	public dl(int status, boolean resumable) {
		this.status = status;
		this.resumable = resumable;
	}

	public int zw() {
		return status;
	}

	public boolean jq() {
		return resumable;
	}
}
