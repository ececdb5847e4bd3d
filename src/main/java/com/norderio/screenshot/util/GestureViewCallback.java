/*
 * Inherits handleMessage: a decoded bitmap is set only while viewUrls still maps the view to url.
 */
package com.norderio.screenshot.util;

import com.polites.android.GestureImageView;

/**
 * ImageViewCallback for the pager's GestureImageView.
 */
final class GestureViewCallback extends ImageViewCallback {
	GestureViewCallback(ImageLoader loader, GestureImageView imageView, String url) {
		super(loader, imageView, url);
	}
}
