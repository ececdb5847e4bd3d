/*
 * Handles taps on the comment page's download button. The button's tag holds a DownloadTask, and
 * the task's status picks the action: start or stop it through the download manager, mark it as
 * installing, or launch the installed package. The view must be a Button tagged with a
 * DownloadTask, or the casts fail.
 */
package com.norderio.screenshot.ui;

import android.view.View;
import android.widget.Button;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.download.DownloadWorker;

/**
 * More-comment 的评论点击事件
 */
final class CommentClickListener implements View.OnClickListener {
    final MoreSettingCommetActivity activity;
	private CommentClickListener(MoreSettingCommetActivity activity) {
		this.activity = activity;
	}

	/**
	 * The unused byte only selects this package-visible constructor, which delegates to the
	 * private one.
	 */
	CommentClickListener(MoreSettingCommetActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onClick(View view) {
        DownloadTask info = (DownloadTask) view.getTag();
        // A status with no case here, such as 4, leaves both the task and the button untouched.
        switch (info.getStatus()) {
           case 0:
           case 1: // 点击下载
               activity.downloadManager.startTask(info, true);
               ((Button) view).setEnabled(false);
               ((Button) view).setText(activity.getString(R.string.btn_wait));
               break;
           case 2:// 暂停下载
               DownloadWorker worker = activity.downloadManager.findWorker(info);
               activity.downloadManager.stopTask(worker);
               ((Button) view).setEnabled(false);
               break;
           case 3:
           case 7:
               // Statuses 3 and 7 both end as status 3 with operation 2, and the download manager
               // is not called.
               info.setStatus(3);
               info.setOperation(2);
               ((Button) view).setText(R.string.btn_installing);
               ((Button) view).setEnabled(false);
               break;
           case 5:
               ((Button) view).setEnabled(false);
               ((Button) view).setText(activity.getString(R.string.btn_wait));
               activity.downloadManager.startTask(info, true);
               break;
           case 6:
               DownloadWorker failedWorker = activity.downloadManager.findWorker(info);
               activity.downloadManager.stopTask(failedWorker);
               ((Button) view).setEnabled(false);
               break;
           case 8:
               ((Button) view).setEnabled(false);
               ((Button) view).setText(activity.getString(R.string.btn_wait));
               // Only the in-memory status changes to 3; no task is started.
               info.setStatus(3);
               break;
           case 9:
               AppDownloadManager.launchApp(info.getPackageName());
               break;
        }
	}
}
