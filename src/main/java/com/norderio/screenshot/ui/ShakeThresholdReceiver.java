/*
 * Starts the shake animation on the threshold page each time a broadcast arrives. The intent's
 * action and extras are not read.
 */
package com.norderio.screenshot.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShakeThresholdReceiver extends BroadcastReceiver {

	final SettingShakeThlesholdActivity activity;

	ShakeThresholdReceiver(final SettingShakeThlesholdActivity settingShakeActivity) {
		this.activity = settingShakeActivity;
	}

	@Override
	public final void onReceive(Context context,
			Intent intent) {
		activity.startShakeAnimation();
	}
}
