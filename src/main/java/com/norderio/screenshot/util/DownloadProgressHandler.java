/*
 * Updates a RootFailedDialogActivity's progress dialog from download messages: code 1000 carries a
 * whole percent, and code 999 carries a DownloadTask whose status leads to an error toast and
 * closing, a new 1000 message, or just closing.
 */
package com.norderio.screenshot.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.DownloadTask;

final class DownloadProgressHandler extends Handler {
	
	final RootFailedDialogActivity activity;
	DownloadProgressHandler(RootFailedDialogActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void handleMessage(Message message) {
		
		switch (message.what) {
			case 1000:
				// e.g. 42 sets the bar to 42 of its maximum and the label to "42%".
				int percent = (Integer) message.obj;
				activity.downloadProgress.setProgress(percent);
				activity.downloadPercentView.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
				break;
				
			case 999:
				DownloadTask task = (DownloadTask)message.obj;
				if (task.getStatus() == 5 
						|| task.getStatus() == 8
						|| task.getStatus() == 6) {
					Toast.makeText(activity, R.string.download_error_network, Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (task.getStatus() == 2) {
					
					Message progressMessage = activity.downloadHandler.obtainMessage(1000);
					// Truncates the fractional progress, e.g. 42.7 becomes 42, and reposts it as
					// code 1000.
					progressMessage.obj = Double.valueOf(task.getProgress()).intValue();
					activity.downloadHandler.sendMessage(progressMessage);
				} else {
					activity.finish();
				}
				break;
				
			default:
				break;
		}
		
		
	}
	
}
