/*
 * Shows a confirmation dialog whose positive button finishes the given activity.
 */
package com.solralio.thermometer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.babybear.thermometer.R;

public class PromptManager {
	/**
	 * Asks whether to leave the app; yes finishes the activity.
	 */
	public static void showExitDialog(final Activity activity) {
		// Cancel has a null listener, so it only closes the dialog and the activity keeps running.
		new AlertDialog.Builder(activity).setTitle(R.string.hint)
				.setMessage(R.string.sure_to_exit)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).show();
	}
}
