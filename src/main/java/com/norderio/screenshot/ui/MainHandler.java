/*
 * Handles update messages on the handler's thread: 101 shows a download-failed toast, 102 passes
 * the progress in arg1 to the update helper, and 100 carries an UpdateInfo that is checked against
 * the installed version code before the update dialog is shown. The codes match those that
 * MainUpdateListener posts.
 */
package com.norderio.screenshot.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norderio.screenshot.R;
import com.norderio.screenshot.update.AppUpdateHelper;
import com.norderio.screenshot.update.UpdateInfo;
import com.norderio.screenshot.util.DeviceUtils;

final class MainHandler extends Handler {
	/**包装之后的类*/
	final MainActivity activity;

	/**构造器.*/
	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 101:
				Toast.makeText(activity, activity.getString(R.string.download_update_package_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 102:
				activity.alert();
				AppUpdateHelper.updateProgress(msg.arg1);
				break;
			case 100:
				final UpdateInfo info = (UpdateInfo)msg.obj;
				final int code = DeviceUtils.getVersionCodeOf(activity, activity.getPackageName());
				// Example: installed code 5 against server code 6 marks a new version, while equal
				// codes leave hasNewVersion as it was.
				if(code < info.versionCode){
					info.hasNewVersion = true;
				}
				if(info.hasNewVersion && info.prompt) {
					activity.alert();
					AppUpdateHelper.showUpdateDialog(info, activity.stateCallback);
				}
				break;
			default:
				break;
		}
	}
}
