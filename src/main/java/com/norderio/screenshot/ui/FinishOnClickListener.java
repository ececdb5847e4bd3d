/*
 * Dialog button handler that dismisses the dialog it was clicked in, when one is passed, and then
 * finishes the wrapped editing activity.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	/**包装之后的类*/
	final EditPicActivity activity;

	/**构造器.*/
	FinishOnClickListener(EditPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(dialog != null){
			dialog.dismiss();
		}
		this.activity.finish();
	}
}
