/*
 * Keeps default WebViewClient behaviour and only holds a reference to its WebViewActivity.
 */
package com.norderio.screenshot.ui;

import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient {
	final WebViewActivity activity;
	WebPageClient(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}
}
