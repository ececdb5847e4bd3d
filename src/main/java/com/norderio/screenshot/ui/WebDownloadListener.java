/*
 * Passes each download link the web view reports to any app that handles a VIEW intent for its
 * URL. The user agent, disposition, MIME type and length go unused.
 */
package com.norderio.screenshot.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载链接交给系统去下载
 */
final class WebDownloadListener implements DownloadListener {
	final WebViewActivity activity;

	WebDownloadListener(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// When no app can open the URL, the stack trace is printed and the download is
			// dropped.
			e.printStackTrace();
		}
	}
}
