/*
 * Stand-in for the ad SDK's logger: logs through android.util.Log in debug mode.
 */
package com.evnotor.ubk.sdk.util;

import android.util.Log;

import com.evnotor.ubk.sdk.config.SdkConfig;

public class Logger {
	public static void debug(String tag, String msg) {
		if (SdkConfig.debugMode) {
			Log.d(tag, msg);
		}
	}
}
