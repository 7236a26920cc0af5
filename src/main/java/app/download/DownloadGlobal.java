package app.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import app.downloadevent.DownloadEvent;
import core.SdkInitializer;

/** Globals of the download module: the app context (the one the plugin attached) and the UI handler. */
public final class DownloadGlobal {
	/** Shows download messages to the user. */
	public interface UiHandler {
		void showToast(int type, Context context, DownloadEvent event, String message, Drawable icon, int duration);
	}

	/** By default a plain Toast of the message. */
	public static UiHandler uiHandler = (type, ctx, event, message, icon, duration) ->
			Toast.makeText(ctx, message, duration).show();

	private DownloadGlobal() {
	}

	public static Context getContext() {
		return SdkInitializer.getInstance().getApplication();
	}

	public static UiHandler getUiHandler() {
		return uiHandler;
	}
}
