package com.norderio.screenshot.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.norderio.screenshot.util.PrefsUtil;

/**
 * miui提示框的确定：打开本应用的悬浮窗权限设置
 */
final class MiuiFloatDialogOkListener implements DialogInterface.OnClickListener {
	final SettingSubActivity activity;

	MiuiFloatDialogOkListener(final SettingSubActivity settingOtherActivity) {
		this.activity = settingOtherActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		PrefsUtil.putBoolean(activity.activity.getApplicationContext(), "is_open_miui_float_window", true);

		// miui的应用权限编辑界面，没有时打开应用详情
		final String packageName = activity.activity.getPackageName();
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.putExtra("extra_pkgname", packageName);
		try {
			activity.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			activity.activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + packageName)));
		}
	}
}
