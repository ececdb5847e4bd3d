/*
 * Stand-in for Baidu's CommonParam: the device id (CUID) is made from the device's Android id.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;

public class CommonParam {
	public static String getCUID(Context context) {
		return "cuid_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
