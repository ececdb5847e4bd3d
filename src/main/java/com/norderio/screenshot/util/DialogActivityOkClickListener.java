/*
 * Forwards a click on the dialog's OK view to DialogActivity.onOkClick, passing the activity this
 * listener was built for.
 */
package com.norderio.screenshot.util;

import android.view.View;

final class DialogActivityOkClickListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogActivityOkClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		DialogActivity.onOkClick(this.activity);
	}
}
