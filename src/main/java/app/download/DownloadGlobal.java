package app.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import app.downloadevent.DownloadEvent;

/** Globals of the download module: the app context and the UI handler, set by the host. */
public final class DownloadGlobal {
	/** Shows download messages to the user. */
	public interface UiHandler {
		void showToast(int type, Context context, DownloadEvent event, String message, Drawable icon, int duration);
	}

	public static Context context;
	/** By default a plain Toast of the message. */
	public static UiHandler uiHandler = (type, ctx, event, message, icon, duration) ->
			Toast.makeText(ctx, message, duration).show();

	private DownloadGlobal() {
	}

	public static Context getContext() {
		return context;
	}

	public static UiHandler getUiHandler() {
		return uiHandler;
	}
}
