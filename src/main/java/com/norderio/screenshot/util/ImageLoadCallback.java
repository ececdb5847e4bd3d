/*
 * Behaves as ImageViewCallback: a non-null bitmap shows only while the view stays bound to url.
 */
package com.norderio.screenshot.util;

import android.widget.ImageView;

/**
 * ImageViewCallback of displayImageWithCallback.
 */
final class ImageLoadCallback extends ImageViewCallback {
	ImageLoadCallback(ImageLoader loader, ImageView imageView, String url) {
		super(loader, imageView, url);
	}
}
