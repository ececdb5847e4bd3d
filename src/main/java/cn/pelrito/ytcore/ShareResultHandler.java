/*
 * Handler that receives content-loading results on its looper. It clears the progress indicator,
 * then either shares the ContentData in msg.obj using the controller's pending activity, platform
 * and listener, or shows a failure toast.
 */
package cn.pelrito.ytcore;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.util.UiUtils;

final class ShareResultHandler extends Handler {
	final ShareController controller;

	ShareResultHandler(ShareController controller) {
		this.controller=controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Dismissed before the switch, so the progress is cleared for every code, including codes
		// no case handles.
		UiUtils.dismissProgress();
		switch (msg.what) {
		case 0:
			// msg.obj must be a ContentData or null here, otherwise the cast throws
			// ClassCastException.
			ShareController.shareContent(this.controller, controller.pendingActivity, controller.pendingPlatform, controller.pendingListener, (ContentData) msg.obj);
			break;
		case 3:
			ShareController.shareContent(this.controller, controller.pendingActivity, controller.pendingPlatform, controller.pendingListener, (ContentData) msg.obj);
			break;

		case 1:
			Toast.makeText(ShareController.context, "获取分享内容失败...",
					Toast.LENGTH_SHORT).show();
			break;

		case 4:
			Toast.makeText(ShareController.context, "获取分享内容失败...",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
