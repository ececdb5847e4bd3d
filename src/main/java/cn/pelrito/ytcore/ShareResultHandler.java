package cn.pelrito.ytcore;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.util.UiUtils;

final class ShareResultHandler extends Handler {
	final DeviceInfo controller;

	ShareResultHandler(DeviceInfo controller) {
		this.controller=controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		UiUtils.dismissProgress();
		// Codes 0 and 3 carry a ContentData in obj and resume the pending share; 1 and 4 only show
		// a failure toast.
		switch (msg.what) {
		case 0:
			ContentData result1 = (ContentData) msg.obj;
			DeviceInfo.shareContent(this.controller, controller.pendingActivity, controller.pendingPlatform, controller.pendingListener, result1);
			break;
		case 3:
			ContentData result = (ContentData) msg.obj;
			DeviceInfo.shareContent(this.controller, controller.pendingActivity, controller.pendingPlatform, controller.pendingListener, result);
			break;

		case 1:
			Toast.makeText(DeviceInfo.context, "获取分享内容失败...",
					Toast.LENGTH_SHORT).show();
			break;

		case 4:
			Toast.makeText(DeviceInfo.context, "获取分享内容失败...",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
