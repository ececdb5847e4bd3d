package com.norderio.screenshot.ui;

import com.norderio.screenshot.update.AppUpdateHelper;

final class UpdateCheckTask implements Runnable {
	/**包装之后的类*/
	final MainActivity activity;

	/**构造器.*/
	UpdateCheckTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(activity.clipConfig == null || activity.clipConfig.versionCode == 0){
			activity.shotManager = AppUpdateHelper.getInstance(activity);
			activity.shotManager.checkUpdate(activity.stateCallback);
		}
	}
}
