/*
 * Handles the ok button of the root prompt: if the activity found the target app installed it
 * opens it, otherwise it logs a statistics event and starts the download with a progress dialog.
 */
package com.norderio.screenshot.util;

import android.os.Build;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.norderio.screenshot.R;

/**
 * ok button listener of the root dialog
 *
 */
final class RootActionClickListener implements View.OnClickListener {

	final RootFailedDialogActivity activity;
	RootActionClickListener(RootFailedDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			if (activity.rootInstalled) {
				//rooted or got assist, just open it
				if (activity.downloadTask != null && !FileUtil.isBlank(activity.downloadTask.getPackageName())) {
					ApkInstaller.openApp(activity.getApplicationContext(), activity.downloadTask.getPackageName());
				} else {
					ApkInstaller.openApp(activity.getApplicationContext(), activity.getString(R.string.baidu_root_package_name_string));
				}
			} else {
				//report the download event
				StatService.onEvent(activity.getApplicationContext(), "14", Build.MODEL + Build.DEVICE);
				//begin download
				RootFailedDialogActivity.startDownload(activity);
			}
		} catch (Exception ex) {
			
		}
		
	}
}
