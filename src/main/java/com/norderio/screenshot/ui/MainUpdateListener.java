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
		activity.observer.removeMessages(101);
		activity.observer.sendEmptyMessage(101);
	}

	@Override
	public final void onDownloadProgress(int progress) {
		activity.observer.removeMessages(102);
		final Message msg = activity.observer.obtainMessage(102);
		msg.arg1 = progress;
		activity.observer.sendMessage(msg);
	}

	@Override
	public final void onUpdateChecked(UpdateInfo updateInfo) {
		activity.clipConfig = updateInfo;
		if(updateInfo == null || updateInfo.type == 0){
			return;
		}
		switch (activity.clipConfig.type) {
			case 1:
				final int versionCode = DeviceUtils.getVersionCodeOf(activity, activity.getPackageName());
				if(versionCode < updateInfo.versionCode){
					updateInfo.hasNewVersion = true;
				}
				if(updateInfo.hasNewVersion && updateInfo.prompt) {
					activity.observer.removeMessages(100);
					final Message updateMsg = activity.observer.obtainMessage(100);
					updateMsg.obj = updateInfo;
					activity.observer.sendMessage(updateMsg);
				}
				break;
			default:
				break;
		}
	}
}
