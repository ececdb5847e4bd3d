/*
 * Applies load results to the comment page on the handler's looper. CommentLoadTask sends 1000
 * when loading ends and 1001 as its delayed timeout check, and 999 carries a DownloadTask whose
 * install button is refreshed.
 */
package com.norderio.screenshot.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norderio.screenshot.download.DownloadTask;

/**
 * 刷新列表
 */
final class CommentHandler extends Handler {
    final MoreSettingCommetActivity activity;
	CommentHandler(MoreSettingCommetActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 999:
            DownloadTask install = (DownloadTask) msg.obj;
            activity.updateInstallButton(install);
            break;
        case 1000:
	        if (activity.items == null || activity.items.size() == 0) {
                MoreSettingCommetActivity.showAppInfo(activity, null);
                MoreSettingCommetActivity.markLaunched(activity);
            } else {
                MoreSettingCommetActivity.markLaunched(activity);
                // Only the first loaded item is shown, and the activity's handler is registered
                // with the download manager before it is displayed.
                activity.appInfo = (DownloadTask) activity.items.get(0);

                activity.downloadManager.addHandler(activity.handler);
                MoreSettingCommetActivity.showAppInfo(activity, activity.appInfo);
            }
            break;
        case 1001:
        	// The timeout shows the empty state only while there are no items and launched is
        	// false.
        	if ((activity.items == null || activity.items.size() == 0) && !(activity.launched)) {
                MoreSettingCommetActivity.showAppInfo(activity, null);
            }
            break;
        }
	}
}
