package com.norderio.screenshot.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 截屏方式（浮动按钮、摇一摇）开启时的处理
 */
public final class ShotMethodHelper {

	/**
	 * 这些截屏方式需要root权限：找不到su时发出 action.screenshot.noroot，提示获取root权限
	 */
	public static void onMethodEnabled(Activity activity) {
		// The prompt goes out only when both searches fail: the plain su and the resource-named
		// one.
		if (!FileUtil.isRooted(activity) && !RootDetector.hasSelfRootFile(activity)) {
			// setPackage limits the broadcast to this app's own receivers.
			activity.sendBroadcast(new Intent("action.screenshot.noroot").setPackage(activity.getPackageName()));
		}
	}
}
