/*
 * Mirrors screen on and off broadcasts into the service's serviceEnabled flag. Screen on sets it
 * to true, screen off sets it to false, and any other action leaves it unchanged.
 */
package com.norderio.screenshot.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norderio.screenshot.util.LogUtil;

/**
 * 监听锁屏解锁状态的广播接收
 */
final class ScreenStateReceiver extends BroadcastReceiver {

	private String action = null;
	final ScreenShotService service;

	ScreenStateReceiver(ScreenShotService service) {
		this.service = service;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// The action is kept in a field, but it is only read within this call.
		action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			LogUtil.d("ScreenShotService", "ACTION_SCREEN_ON");
			service.serviceEnabled = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			LogUtil.d("ScreenShotService", "ACTION_SCREEN_OFF");
			service.serviceEnabled = false;
		}
	}

}
