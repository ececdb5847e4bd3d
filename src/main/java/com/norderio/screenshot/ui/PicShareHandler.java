/*
 * Applies load results to the picture-share page on its looper. 1000 ends loading, 1001 is the
 * timeout check, and 999 carries an AppDownloadItem whose install button is refreshed.
 */
package com.norderio.screenshot.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norderio.screenshot.download.AppDownloadItem;

/** 分享Handler
 */
final class PicShareHandler extends Handler {
    final MorePicShareActivity activity;

	PicShareHandler(MorePicShareActivity morePicShareActivity, Looper looper) {
		super(looper);
		this.activity = morePicShareActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 999:
            AppDownloadItem install = (AppDownloadItem) msg.obj;
            activity.updateInstallButton(install);
            break;
        case 1000:
            if (activity.itemList == null || activity.itemList.size() == 0) {
                activity.installView(null);
                MorePicShareActivity.onLoadFinished(activity);
            } else {
                MorePicShareActivity.onLoadFinished(activity);
                // Only the first item is shown, and the activity's handler is registered with the
                // download manager before it is displayed.
                activity.currentApp = (AppDownloadItem) activity.itemList.get(0);

                activity.downloadManager.addHandler(activity.handler);
                activity.installView(activity.currentApp);
            }
            break;
        case 1001:
            // The timeout shows the empty view only while itemList is null or empty and ready is
            // false.
            if ((activity.itemList == null || activity.itemList.size() == 0) && !(activity.ready)) {
                activity.installView(null);
            }
            break;
        }
	}
	
}
