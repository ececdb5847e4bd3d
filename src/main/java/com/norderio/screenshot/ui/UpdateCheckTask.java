/*
 * Runnable that starts an update check through the AppUpdateHelper instance unless the activity
 * already holds an UpdateInfo with a nonzero version code; results go to the activity's
 * stateCallback.
 */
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
		if(activity.updateInfo == null || activity.updateInfo.versionCode == 0){
			activity.updateHelper = AppUpdateHelper.getInstance(activity);
			activity.updateHelper.checkUpdate(activity.stateCallback);
		}
	}
}
