/*
 * Implementations receive a Context on each call rather than keeping one.
 */
package com.norderio.screenshot.engine;

import android.content.Context;

/**
 * 截屏方式（如摇一摇）的开启与关闭
 */
public interface ShotCallback {

	void onShotStart(Context context);

	void onShotEnd(Context context);
}
