/*
 * Replaces a page's JavaScript alert with a CustomAlertDialog titled with the app name and keeps
 * that dialog in activity.alertDialog.
 */
package com.norderio.screenshot.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.CustomAlertDialog;

final class WebAlertChromeClient extends WebChromeClient {

	final WebViewActivity activity;
	WebAlertChromeClient(final WebViewActivity webActivity) {
		this.activity = webActivity;
	}
	@Override
	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		activity.alertDialog = new CustomAlertDialog(activity);
        activity.alertDialog.setTitle(R.string.app_name_zh);
        activity.alertDialog.setMessage(message);
        activity.alertDialog.setButtonMode(1);
        activity.alertDialog.setNegativeButton(R.string.ok, new WebAlertConfirmListener(this,result));
        activity.alertDialog.show();
        // Returning true tells the WebView that the alert is handled here, so the page waits until
        // WebAlertConfirmListener confirms the JsResult.
        return true;
	}
}
