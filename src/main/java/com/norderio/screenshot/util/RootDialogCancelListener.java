/*
 * Closes the RootFailedDialogActivity this listener was built for when the button is clicked; it
 * does nothing else.
 */
package com.norderio.screenshot.util;

import android.view.View;

/**
 * cancel button listener of the root dialog
 */
final class RootDialogCancelListener implements View.OnClickListener {

	final RootFailedDialogActivity activity;
	RootDialogCancelListener(RootFailedDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
