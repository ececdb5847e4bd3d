package com.norderio.screenshot.util;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
	final CustomAlertDialog dialog;

	PositiveClickListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (this.dialog.positiveListener != null)
			this.dialog.positiveListener.onClick(this.dialog, -1);
		this.dialog.dismiss();
	}
}
