/*
 * Drives the more-tools list from load messages on its looper. ToolLoadTask sends 1000 when it
 * finishes and 1001 as its delayed timeout check, and 999 passes a DownloadTask to the recommend
 * loader to refresh. The 1000 and 1001 branches leave exactly one of progress bar, list and retry
 * view visible.
 */
package com.norderio.screenshot.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.download.adapter.RecommendAppAdapter;

/**
 * Tool-app 的handler 拉取app等handler数据刷新页面
 */
final class ToolHandler extends Handler {
    final MoreToolActivity activity;
	ToolHandler(MoreToolActivity moreToolActivity, Looper looper) {
		super(looper);
		this.activity = moreToolActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 999:
            DownloadTask install = (DownloadTask) msg.obj;
            activity.recommendLoader.refresh(install);
            break;
        case 1000:
            // Null or empty items hide the list and show the retry view.
            if (activity.items == null || activity.items.size() == 0) {
                activity.progressBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.GONE);
                activity.retryView.setVisibility(View.VISIBLE);
            } else {
                MoreToolActivity.markLaunched(activity);
                // The adapter is rebuilt from the loaded items and recommendLoader, replacing any
                // earlier one. The handler is registered with the download manager only once data
                // exists.
                activity.recommendApp = new RecommendAppAdapter(activity.context, activity.items, activity.recommendLoader);
                activity.listView.setAdapter(activity.recommendApp);

                activity.progressBar.setVisibility(View.GONE);
                activity.retryView.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);

                activity.downloadManager.addHandler(activity.handler);
            }
            break;
        case 1001:
            // The timeout acts only while there are no items and launched is false.
            if ((activity.items == null || activity.items.size() == 0) && !(activity.launched)) {
                activity.progressBar.setVisibility(View.GONE);
                activity.listView.setVisibility(View.GONE);
                activity.retryView.setVisibility(View.VISIBLE);
            }
            break;
        }
	}
}
