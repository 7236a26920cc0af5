// Stand-in for the crash SDK's log-file listener: told the path of each new log file.
package com.apm.insight;

public interface d {
	void a(String path);
}
