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
		activity.loadingDialog = new CustomAlertDialog(activity);
        activity.loadingDialog.setTitle(R.string.app_name_zh);
        activity.loadingDialog.setMessage(message);
        activity.loadingDialog.setButtonMode(1);
        activity.loadingDialog.setNegativeButton(R.string.ok, new WebAlertConfirmListener(this,result));
        activity.loadingDialog.show();
        return true;
	}
}
