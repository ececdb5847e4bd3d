/*
 * Handler for the image details screen: a message with what 1 toggles the bars through
 * animateBars, other codes do nothing here, and then the base handler runs.
 */
package com.norderio.screenshot.ui;

import android.os.Handler;
import android.os.Message;

final class ImageDetailsHandler extends Handler {
	/**包装之后的类*/
	final ImageDetailsActivity activity;

	/**构造器.*/
	ImageDetailsHandler(ImageDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				ImageDetailsActivity.animateBars(activity);
			default:
				break;
		}
		super.handleMessage(msg);
	}
}
