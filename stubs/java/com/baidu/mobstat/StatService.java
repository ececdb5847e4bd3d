/*
 * Stand-in for Baidu Mobile Stats (com.baidu.mobstat): the statistics service is not rebuilt, events
 * are logged.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
		Log.d("StatService", "channel " + channel);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d("StatService", "event " + eventId + " " + label);
	}
}
