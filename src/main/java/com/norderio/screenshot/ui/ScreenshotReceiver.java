/*
 * On any broadcast, posts message 100 to the activity's preview handler instead of reloading
 * inside onReceive. The intent's contents are not read.
 */
package com.norderio.screenshot.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenshotReceiver extends BroadcastReceiver {

	final SettingScreenshotActivity activity;

	ScreenshotReceiver(SettingScreenshotActivity shotActivity) {
		this.activity = shotActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		activity.previewHandler
				.sendEmptyMessage(100);
	}
}
