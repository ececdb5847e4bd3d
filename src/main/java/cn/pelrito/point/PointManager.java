/*
 * Holds one process-wide points listener in a static field: setting it replaces the previous one,
 * and release drops it whatever context is passed.
 */
package cn.pelrito.point;

import android.content.Context;

/**
 * 保存分享框的积分监听，ShareConfig 初始化时设置，释放时清除
 */
public final class PointManager {
	static PointListener listener;

	public static void setListener(PointListener pointListener) {
		listener = pointListener;
	}

	public static void release(Context context) {
		listener = null;
	}
}
