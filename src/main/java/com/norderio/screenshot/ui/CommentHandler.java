package com.norderio.screenshot.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norderio.screenshot.download.AppDownloadItem;

/**
 * 刷新列表
 */
final class CommentHandler extends Handler {
    final MoreSettingCommetActivity activity;
	CommentHandler(MoreSettingCommetActivity shareActivity, Looper looper) {
		super(looper);
		this.activity = shareActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 999:
            AppDownloadItem install = (AppDownloadItem) msg.obj;
            activity.updateInstallButton(install);
            break;
        case 1000:
	        if (activity.items == null || activity.items.size() == 0) {
                activity.installView(null);
                MoreSettingCommetActivity.onLoadFinished(activity);
            } else {
                MoreSettingCommetActivity.onLoadFinished(activity);
                activity.appInfo = (AppDownloadItem) activity.items.get(0);

                activity.downloadManager.addHandler(activity.handler);
                activity.installView(activity.appInfo);
            }
            break;
        case 1001:
        	if ((activity.items == null || activity.items.size() == 0) && !(activity.launched)) {
                activity.installView(null);
            }
            break;
        }
	}
}
