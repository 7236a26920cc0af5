package app.common;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts a pack's body as JSON to url. */
public class EventUploader {
	private static final OkHttpClient CLIENT = new OkHttpClient();
	public final String url;

	public EventUploader(String url) {
		this.url = url;
	}

	/** True only for a 2xx answer; a network error counts as failure. */
	public boolean upload(EventPack pack) {
		RequestBody body = RequestBody.create(pack.body.toString(), MediaType.get("application/json; charset=utf-8"));
		try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
			return response.isSuccessful();
		} catch (Exception e) {
			return false;
		}
	}
}
