package app.alog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts ALog files with their ids as one multipart request. */
public final class AlogUploader {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	private AlogUploader() {
	}

	/** Files may be File objects or paths. True only when the server answers with a 2xx code. */
	public static boolean upload(String url, String aid, String deviceId, String processName, List files) throws IOException {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("aid", aid)
				.addFormDataPart("device_id", deviceId)
				.addFormDataPart("process_name", processName);
		for (Object f : files) {
			File file = f instanceof File ? (File)f : new File(String.valueOf(f));
			body.addFormDataPart("file", file.getName(),
					RequestBody.create(file, MediaType.get("application/octet-stream")));
		}
		try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
			return response.isSuccessful();
		}
	}
}
