/*
 * Reuses MiuiFloatDialogListener for the shared part, so OK and Cancel both run it. Only OK then
 * starts the permission editor.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * miui提示框的确定：记下已提示，打开本应用的悬浮窗权限设置
 */
final class MiuiFloatDialogOkListener implements DialogInterface.OnClickListener {
	final SettingsPage activity;

	MiuiFloatDialogOkListener(final SettingsPage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new MiuiFloatDialogListener(activity).onClick(dialog, which);
		// miui的应用权限编辑界面
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		// activity here is the SettingsPage; its own activity field supplies the package name and
		// starts the editor.
		intent.putExtra("extra_pkgname", activity.activity.getPackageName());
		activity.activity.startActivity(intent);
	}
}
