/*
 * Routes switch changes on the settings page by view id. The float window and screenshot-method
 * switches call toggle methods that are not given the new value, while the notification switch
 * passes the value on.
 */
package com.norderio.screenshot.ui;

import android.widget.CompoundButton;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.PrefsUtil;

final class SubSettingCheckListener implements
        CompoundButton.OnCheckedChangeListener {
    final SettingsPage activity;
	SubSettingCheckListener(SettingsPage activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean flag) {
		switch (compoundbutton.getId()) {
		// 浮窗开关
		case R.id.subactivity_setting_floatwindow_switch:
			activity.toggleFloatWindow();
			break;
		// 无ROOT权限截图方式开关
		case R.id.subactivity_setting_screenshot_methods1_switch:
			activity.toggleShake();
			break;
		// 通知栏快捷方式开关
		case R.id.subactivity_setting_notification_switch:
			// The value is saved under "prefs_notification_shot" before showNotification runs.
			PrefsUtil.putBoolean(activity.activity.getApplicationContext(), "prefs_notification_shot", flag);
			activity.showNotification(flag);
			break;
		default:
			break;
		}
	}
}
