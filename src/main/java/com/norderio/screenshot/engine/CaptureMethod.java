/*
 * Base of the capture engines. Each subclass writes the screen in capture(), and methodId is the
 * key ScreenShotManager files it under, which sets the order engines are tried in.
 */
package com.norderio.screenshot.engine;

import android.content.Context;

/**
 * 截屏引擎：把屏幕写入 ScreenShotManager.getCachePath() 指向的文件，成功与否由该文件判断
 */
abstract class CaptureMethod {

	final ScreenShotManager factory;
	final Context context;
	final String tag;
	final int methodId;

	CaptureMethod(ScreenShotManager factory, Context context, String tag, int methodId) {
		this.factory = factory;
		this.context = context;
		this.tag = tag;
		this.methodId = methodId;
	}

	public abstract void capture();
}
