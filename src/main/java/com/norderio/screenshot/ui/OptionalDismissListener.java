/*
 * Dismisses the activity's dialog only when one exists and is showing, so a null or already hidden
 * dialog is left alone, whatever button fired.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class OptionalDismissListener  implements DialogInterface.OnClickListener {
    final MoreSettingActivity activity;
	OptionalDismissListener(MoreSettingActivity moreSettingActivity) {
		this.activity = moreSettingActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
        if (activity.dialog != null && activity.dialog.isShowing())
            activity.dialog.dismiss();
	}
}
