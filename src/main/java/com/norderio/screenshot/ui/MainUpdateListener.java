/*
 * Update callback that turns download and check events into messages for the activity's handler,
 * so the UI work runs on that handler's thread. Before each send it removes pending messages with
 * the same code, so only the latest failure, progress value or update notice stays queued.
 */
package com.norderio.screenshot.ui;

import android.os.Message;

import com.norderio.screenshot.update.UpdateCallback;
import com.norderio.screenshot.update.UpdateInfo;
import com.norderio.screenshot.util.DeviceUtils;

final class MainUpdateListener implements UpdateCallback {
	/**包装之后的类*/
	final MainActivity activity;

	/**构造器.*/
	MainUpdateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadFailed() {
		activity.handler.removeMessages(101);
		activity.handler.sendEmptyMessage(101);
	}

	@Override
	public final void onDownloadProgress(int progress) {
		activity.handler.removeMessages(102);
		final Message msg = activity.handler.obtainMessage(102);
		msg.arg1 = progress;
		activity.handler.sendMessage(msg);
	}

	@Override
	public final void onUpdateChecked(UpdateInfo updateInfo) {
		activity.updateInfo = updateInfo;
		// A null result or type 0 ends here, but the result is still stored in
		// activity.updateInfo, which UpdateCheckTask reads to decide whether to check again.
		if(updateInfo == null || updateInfo.type == 0){
			return;
		}
		switch (activity.updateInfo.type) {
			case 1:
				final int versionCode = DeviceUtils.getVersionCodeOf(activity, activity.getPackageName());
				// Only type 1 goes on; a lower installed version code plus the prompt flag sends
				// message 100 carrying this info.
				if(versionCode < updateInfo.versionCode){
					updateInfo.hasNewVersion = true;
				}
				if(updateInfo.hasNewVersion && updateInfo.prompt) {
					activity.handler.removeMessages(100);
					final Message updateMsg = activity.handler.obtainMessage(100);
					updateMsg.obj = updateInfo;
					activity.handler.sendMessage(updateMsg);
				}
				break;
			default:
				break;
		}
	}
}
