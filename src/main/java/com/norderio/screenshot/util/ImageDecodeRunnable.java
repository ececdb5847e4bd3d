package com.norderio.screenshot.util;

import android.os.Handler;

/**
 * Decodes url through the loader on a pool thread and hands the bitmap (or null) to callback.
 */
class ImageDecodeRunnable implements Runnable {
	final ImageLoader loader;
	final String url;
	final Handler callback;

	ImageDecodeRunnable(ImageLoader loader, String url, Handler callback) {
		this.loader = loader;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.sendMessage(callback.obtainMessage(0, loader.decodeAndCache(url, 0, 0)));
	}
}
