package com.norderio.screenshot.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Receives a decoded bitmap on the main thread and shows it while the view still stands for url.
 */
class ImageViewCallback extends Handler {
	final ImageLoader loader;
	final ImageView imageView;
	final String url;

	ImageViewCallback(ImageLoader loader, ImageView imageView, String url) {
		super(Looper.getMainLooper());
		this.loader = loader;
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	public final void handleMessage(Message msg) {
		// a recycled view that was bound to another path meanwhile keeps its new picture
		if (msg.obj != null && url.equals(ImageLoader.viewUrls.get(imageView))) {
			imageView.setImageBitmap((Bitmap) msg.obj);
		}
	}
}
