/*
 * Handles taps on settings rows by view id. Two rows forward the tap to their switch, one opens
 * the shake threshold setting and one starts NoRootSettingActivity; other ids are ignored.
 */
package com.norderio.screenshot.ui;

import android.content.Intent;
import android.view.View;

import com.norderio.screenshot.R;

/**
 * 设置页面的点击事件
 */
final class SubSettingClickListener implements View.OnClickListener {
   final SettingsPage activity;

	SubSettingClickListener(SettingsPage activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		// 点击浮窗按钮
		case R.id.subactivity_setting_icon_button:
			// performClick toggles the switch as a direct tap would, so the row and the switch
			// share one code path.
			activity.floatWindowSwitch.performClick();
			break;
		// 点击无ROOT权限截图方式
		case R.id.subactivity_setting_screenshot_methods1:
			activity.openShakeThresholdSetting();
			break;
		// 点击打开通知栏快捷方式
		case R.id.subactivity_setting_notification:
			activity.notificationSwitch.performClick();
			break;
		// 点击无ROOT权限截图方式设置
		case R.id.subactivity_setting_screenshot_more_setting:
			activity.activity.startActivity(new Intent(activity.activity,
					NoRootSettingActivity.class));
			break;
		default:
			break;
		}
	}
}
