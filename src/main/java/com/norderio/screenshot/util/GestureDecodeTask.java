/*
 * Keeps the inherited run, so unlike ImageDecodeTask it decodes even when the view was rebound.
 */
package com.norderio.screenshot.util;

/**
 * ImageDecodeRunnable of displayGestureImage.
 */
final class GestureDecodeTask extends ImageDecodeRunnable {
	GestureDecodeTask(ImageLoader loader, String url, GestureViewCallback callback) {
		super(loader, url, callback);
	}
}
