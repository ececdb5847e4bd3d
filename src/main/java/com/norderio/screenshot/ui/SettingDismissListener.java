/*
 * Closes the settings page's download dialog for any button index, so downloadDialog must be
 * non-null when this runs.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class SettingDismissListener implements
        DialogInterface.OnClickListener {

    final SettingsPage activity;
	SettingDismissListener(SettingsPage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(
			DialogInterface dialoginterface, int i) {

        activity.downloadDialog.dismiss();
    
	}
}
