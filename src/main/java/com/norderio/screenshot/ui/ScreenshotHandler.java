/*
 * Reloads the screenshot preview on message 100 and ignores every other message. The no-argument
 * Handler constructor binds it to the creating thread's looper.
 */
package com.norderio.screenshot.ui;

import android.os.Handler;
import android.os.Message;

final class ScreenshotHandler extends Handler {

	final SettingScreenshotActivity activity;

	ScreenshotHandler(SettingScreenshotActivity shotActivity) {
		this.activity = shotActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			activity.loadPreview();
			break;
		default:
			break;
		}
	}
}
