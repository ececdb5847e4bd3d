/*
 * Shows download progress on a DialogActivity. A message with what 1000 sets both the progress bar
 * and the percent label; other messages are ignored.
 */
package com.norderio.screenshot.util;

import android.os.Handler;
import android.os.Message;

final class DialogActivityProgressHandler extends Handler {
	final DialogActivity activity;

	DialogActivityProgressHandler(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1000:
			// obj must be an Integer; for example, 42 shows as "42%".
			int per = (Integer) message.obj;
			this.activity.downloadProgress.setProgress(per);
			this.activity.downloadPercentView.setText(per + "%");
		}
	}
}
