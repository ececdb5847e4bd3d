package com.norderio.screenshot.util;

import android.widget.ImageView;

/**
 * ImageDecodeRunnable of displayImage; skips the decode when the view was bound to another url
 * before the task ran.
 */
final class ImageDecodeTask extends ImageDecodeRunnable {
	final ImageView imageView;

	ImageDecodeTask(ImageLoader loader, String url, ImageView imageView, ImageViewCallback callback) {
		super(loader, url, callback);
		this.imageView = imageView;
	}

	@Override
	public final void run() {
		if (url.equals(ImageLoader.viewUrls.get(imageView))) {
			super.run();
		}
	}
}
