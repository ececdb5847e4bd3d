/*
 * Handles taps on the picture-share page's download button. The button's tag holds an
 * AppDownloadItem, and its state picks the action: start or stop it through the download manager,
 * mark it as installing, or launch the installed package. The view must be a Button tagged with an
 * AppDownloadItem, or the casts fail.
 */
package com.norderio.screenshot.ui;

import android.view.View;
import android.widget.Button;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadItem;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.download.DownloadWorker;

/**
 * More-pic-share 分享点击事件
 */
final class PicShareClickListener implements View.OnClickListener {
    final MorePicShareActivity activity;
	private PicShareClickListener(MorePicShareActivity morePicShareActivity) {
		this.activity = morePicShareActivity;
	}

	/**
	 * The unused byte only selects this package-visible constructor, which delegates to the
	 * private one.
	 */
	PicShareClickListener(MorePicShareActivity morePicShareActivity, byte unused) {
		this(morePicShareActivity);
	}

	@Override
	public final void onClick(View view) {
        AppDownloadItem info = (AppDownloadItem) view.getTag();
        // A state with no case here, such as 4, changes nothing.
        switch (info.getState()) {
           case 0:
           case 1: // 点击下载
               activity.downloadManager.startTask(info, true);
               ((Button) view).setEnabled(false);
               ((Button) view).setText(activity.getString(R.string.btn_wait));
               break;
           case 2:// 暂停下载
               DownloadWorker worker = activity.downloadManager.findWorker((DownloadTask) info);
               activity.downloadManager.stopTask(worker);
               ((Button) view).setEnabled(false);
               break;
           case 3:
           case 7:
               // States 3 and 7 both become state 3 with app state 2, and the download manager is
               // not called.
               info.setState(3);
               info.setAppState(2);
               ((Button) view).setText(R.string.btn_installing);
               ((Button) view).setEnabled(false);
               break;
           case 5:
               ((Button) view).setEnabled(false);
               ((Button) view).setText(activity.getString(R.string.btn_wait));
               activity.downloadManager.startTask(info, true);
               break;
           case 6:
               DownloadWorker failedWorker = activity.downloadManager.findWorker((DownloadTask) info);
               activity.downloadManager.stopTask(failedWorker);
               ((Button) view).setEnabled(false);
               break;
           case 8:
               ((Button) view).setEnabled(false);
               ((Button) view).setText(activity.getString(R.string.btn_wait));
               // Only the in-memory state becomes 3; no task is started.
               info.setState(3);
               break;
           case 9:
               AppDownloadManager.launchApp(info.getPackageName());
               break;
        }
	}
}
