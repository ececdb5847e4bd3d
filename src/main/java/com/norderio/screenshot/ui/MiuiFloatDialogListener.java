/*
 * Dismisses its dialog, allowing for null, and then stores true under "is_open_miui_float_window"
 * in the application-context preferences, whichever button was pressed.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

import com.norderio.screenshot.util.PrefsUtil;

final class MiuiFloatDialogListener implements DialogInterface.OnClickListener {
	final SettingsPage activity;
	
	MiuiFloatDialogListener(final SettingsPage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

        if (dialog != null) {
            dialog.dismiss();
        }

        // The flag is written even when the dialog was null.
        PrefsUtil.putBoolean(activity.activity.getApplicationContext(), "is_open_miui_float_window", true);
	}

}
