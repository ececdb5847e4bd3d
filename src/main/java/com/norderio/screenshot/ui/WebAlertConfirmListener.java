/*
 * Ok button of the web alert dialog: confirming the JsResult lets the waiting page script
 * continue. The client reference is only stored.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class WebAlertConfirmListener implements DialogInterface.OnClickListener {
    final WebAlertChromeClient client;
    private final JsResult result;
    
    WebAlertConfirmListener(WebAlertChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public final void onClick(
			DialogInterface dialoginterface, int i) {
        result.confirm();
	}
}
