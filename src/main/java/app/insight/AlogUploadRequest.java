package app.insight;

import java.util.List;

/** One ALog upload: the ids it is filed under and the files (File objects or paths). */
public class AlogUploadRequest {
	public String appId;
	public String deviceId;
	public String processName;
	public List files;
}
