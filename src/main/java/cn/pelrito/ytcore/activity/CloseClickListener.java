/*
 * Closes the given share activity when the view it is attached to is clicked.
 */
package cn.pelrito.ytcore.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final ShareActivity activity;

	CloseClickListener(ShareActivity shareActivity) {

		this.activity = shareActivity;
	}

	@Override
	public final void onClick(View v) {

		activity.finish();
	}

}
