package com.netease.cc.record.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class UIHelper {

	public static void makeToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** Shows a spinning progress dialog with the message. */
	public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * The first text and listener go on the positive button, the second on the negative one.
	 */
	public static AlertDialog showAlert(Context context, int messageId, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener, boolean cancelable) {
		return new AlertDialog.Builder(context)
				.setMessage(messageId)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setCancelable(cancelable)
				.show();
	}
}
