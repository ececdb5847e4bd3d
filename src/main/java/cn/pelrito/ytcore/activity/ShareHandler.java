/*
 * Turns result codes from a share attempt into reports, callbacks, toasts and closing the
 * activity, using the static contentData and callback held by ShareActivity.
 */
package cn.pelrito.ytcore.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareText;
import cn.pelrito.ytcore.content.ShareConstants;

final class ShareHandler extends Handler {

	final ShareActivity activity;

	ShareHandler(ShareActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		// Code 0 reports the share on channel 4 with isSuccess set to the opposite of
		// contentData.enabled, then delivers msg.obj to the callback and closes.
		case 0:
			if (ShareActivity.contentData != null) {

				ShareCallback.reportShare(activity, ShareConstants.appId, 4, activity.url,
						!ShareActivity.contentData.enabled, activity.extra);
			}
			if (ShareActivity.callback != null) {
				ShareText shareText = new ShareText();
				// msg.obj must be a String here, or the cast throws ClassCastException.
				shareText.setText((String) msg.obj);
				ShareActivity.callback.onResult(shareText);
			}
			activity.finish();
			break;
		// Code 1 delivers the result and closes without reporting.
		case 1:
			if (ShareActivity.callback != null) {
				ShareText shareText = new ShareText();
				shareText.setText((String) msg.obj);
				ShareActivity.callback.onResult(shareText);
			}
			activity.finish();
			break;
		case 2:
			Toast.makeText(activity, "\u8fde\u63a5\u5230\u670d\u52a1\u5668\u9519\u8bef...", Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		// Code 3 leaves the activity open; codes other than 0 to 3 are ignored.
		case 3:
			Toast.makeText(activity, "\u672a\u627e\u5230\u5206\u4eab\u56fe\u7247\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e\u5206\u4eab\u56fe\u7247\u8def\u5f84...",
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

}
