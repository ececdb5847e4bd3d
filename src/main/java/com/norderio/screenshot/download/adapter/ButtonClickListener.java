/*
 * Handles taps on a row's action button by reading the DownloadTask that RecommendLoader stored as
 * the button's tag and acting on its status: starting, stopping, marking for install or launching
 * the app. Statuses without a case, such as 4 and 10, do nothing.
 */
package com.norderio.screenshot.download.adapter;

import android.view.View;
import android.widget.Button;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.DownloadTask;

final class ButtonClickListener implements View.OnClickListener {

	final RecommendLoader loader;

	ButtonClickListener(RecommendLoader loader) {
		this.loader = loader;
	}

	public final void onClick(View view) {
		DownloadTask task = (DownloadTask) view.getTag();
		switch (task.getStatus()) {
			default :
				break;

			case 0:
			case 1 :
				// Start paths disable the button and show the wait text until the next render
				// replaces them.
				this.loader.downloadManager.startTask(task, true);
				((Button) view).setEnabled(false);
				((Button) view).setText(this.loader.context.getString(R.string.btn_wait));
				break;

			case 2 :
				// Statuses 2 and 6 stop whichever worker the manager finds for this task.
				this.loader.downloadManager.stopTask(this.loader.downloadManager.findWorker(task));
				break;
			case 3:
			case 7:
				// No install call is made here: the task only gets status 3 with operation 2, and
				// status 8 below only gets status 3.
				task.setStatus(3);
				task.setOperation(2);
				((Button) view).setText(R.string.btn_installing);
				((Button) view).setEnabled(false);
				break;

			case 5 :
				((Button) view).setEnabled(false);
				((Button) view).setText(this.loader.context.getString(R.string.btn_wait));
				this.loader.downloadManager.startTask(task, true);
				break;

			case 6 :
				this.loader.downloadManager.stopTask(this.loader.downloadManager.findWorker(task));
				((Button) view).setEnabled(false);
				break;
			case 8:
				((Button) view).setEnabled(false);
				((Button) view).setText(this.loader.context.getString(R.string.btn_wait));
				task.setStatus(3);
				break;
			case 9:
				AppDownloadManager.launchApp(task.getPackageName());
				break;
		}
	}

}
