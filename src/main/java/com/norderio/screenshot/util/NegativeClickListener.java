/*
 * Handles a click on the negative button: calls the dialog's stored listener, if any, with
 * BUTTON_NEGATIVE, then always dismisses the dialog.
 */
package com.norderio.screenshot.util;

import android.content.DialogInterface;
import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
	final CustomAlertDialog dialog;

	NegativeClickListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (this.dialog.negativeListener != null)
			this.dialog.negativeListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
		this.dialog.dismiss();
	}
}
