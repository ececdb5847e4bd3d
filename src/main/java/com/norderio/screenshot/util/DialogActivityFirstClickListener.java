package com.norderio.screenshot.util;

import android.view.View;

final class DialogActivityFirstClickListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogActivityFirstClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		DialogActivity.onCancelClick(this.activity);
	}
}
