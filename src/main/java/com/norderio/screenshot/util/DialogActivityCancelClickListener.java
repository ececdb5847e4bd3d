/*
 * Forwards a click on the dialog's cancel view to DialogActivity.onCancelClick, passing the
 * activity this listener was built for.
 */
package com.norderio.screenshot.util;

import android.view.View;

final class DialogActivityCancelClickListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogActivityCancelClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		DialogActivity.onCancelClick(this.activity);
	}
}
