/*
 * Closes the activity's current dialog whatever dialog or button fired, so activity.dialog must be
 * non-null when it runs.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MoreSettingActivity activity;
	DismissDialogListener(MoreSettingActivity moreSettingActivity) {
		this.activity = moreSettingActivity;
	}

	@Override
	public final void onClick(
			DialogInterface dialoginterface, int i) {
    
        activity.dialog.dismiss();
	}
}
