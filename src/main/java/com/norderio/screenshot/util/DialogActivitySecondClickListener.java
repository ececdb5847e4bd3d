package com.norderio.screenshot.util;

import android.view.View;

final class DialogActivitySecondClickListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogActivitySecondClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		DialogActivity.onOkClick(this.activity);
	}
}
