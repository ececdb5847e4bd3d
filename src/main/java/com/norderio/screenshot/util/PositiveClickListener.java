/*
 * Handles a click on the positive button: calls the dialog's stored listener, if any, with
 * BUTTON_POSITIVE, then always dismisses the dialog.
 */
package com.norderio.screenshot.util;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
	final CustomAlertDialog dialog;

	PositiveClickListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (this.dialog.positiveListener != null)
			this.dialog.positiveListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
		this.dialog.dismiss();
	}
}
