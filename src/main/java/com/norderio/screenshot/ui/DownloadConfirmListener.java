/*
 * Confirm button of the download dialog: starts the task fixed at construction through the
 * download manager, with false as the second argument, and then shows the start_download toast.
 * The button index is ignored.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.DownloadTask;

final class DownloadConfirmListener implements
        DialogInterface.OnClickListener {
    final SettingsPage activity;
    private final DownloadTask item;
    
    DownloadConfirmListener(SettingsPage activity, DownloadTask task) {
		this.activity = activity;
		this.item = task;
	}

	@Override
	public final void onClick(
			DialogInterface dialoginterface, int i) {
		activity.downloadManager.startTask(item, false);
        Toast.makeText(activity.activity, R.string.start_download, Toast.LENGTH_SHORT).show();
	}
}
