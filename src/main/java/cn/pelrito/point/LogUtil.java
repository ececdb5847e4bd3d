/*
 * Writes SDK log messages at debug level; a null message is logged as the text "null".
 */
package cn.pelrito.point;

import android.util.Log;

/**
 * 分享SDK的日志
 */
public final class LogUtil {
	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
