// Stand-in for the crash SDK's crash kinds.
package com.apm.insight;

public enum CrashType {
	JAVA, NATIVE
}
