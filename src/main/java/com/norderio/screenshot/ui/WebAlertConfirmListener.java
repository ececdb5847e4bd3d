package com.norderio.screenshot.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class WebAlertConfirmListener implements DialogInterface.OnClickListener {
    final WebAlertChromeClient adapter;
    private final JsResult result;
    
    WebAlertConfirmListener(WebAlertChromeClient webAlertChromeClient, JsResult JsResult1) {
		adapter = webAlertChromeClient;
		result = JsResult1;
	}

	@Override
	public final void onClick(
			DialogInterface dialoginterface, int i) {
        result.confirm();
	}
}
