/*
 * getResolutionIntent maps an error code to an intent. showErrorDialog wraps that intent in a
 * dialog with ErrorMessages' text, and its OK button starts the intent through the host with
 * request code 2.
 */
package app.availability;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.apimanager.LifecycleHost;
import app.serviceinternal.ErrorMessages;

/** Tells how a services error can be resolved and shows its dialogs. */
public class AvailabilityChecker {
	/**
	 * AvailabilityUtil also uses this name to find install sessions.
	 */
	static final String PACKAGE = "com.google.android.gms";

	/** Codes 1 and 2 (missing, update required) open the store page, 3 (disabled) the app settings. */
	public Intent getResolutionIntent(Context context, int code, String tag) {
		if (code == 1 || code == 2) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
		}
		if (code == 3) {
			return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", PACKAGE, null));
		}
		// Any code other than 1, 2 or 3 has no resolution.
		return null;
	}

	public void showErrorDialog(Activity activity, LifecycleHost host, int code, DialogInterface.OnCancelListener cancel) {
		Intent intent = getResolutionIntent(activity, code, "d");
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(ErrorMessages.getMessage(activity, code))
				.setPositiveButton(android.R.string.ok, (d, w) -> host.startActivityForResult(intent, 2)).create();
		showDialog(activity, dialog, "GooglePlayServicesErrorDialog", cancel);
	}

	public static void showDialog(Activity activity, Dialog dialog, String tag, DialogInterface.OnCancelListener cancel) {
		// The cancel listener is set before show, so cancelling the dialog reaches it, for example
		// a ConnectionErrorResolver.
		dialog.setOnCancelListener(cancel);
		dialog.show();
	}
}
