package com.norderio.screenshot.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the download service's work on its own thread.
 */
final class ServiceHandler extends Handler {

	final AppDownloadService service;

	ServiceHandler(AppDownloadService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1101:
				// a task changed: progress notice, or the completion notice once none is left
				AppDownloadService.updateNotification(service);
				break;
			case 1104:
				AppDownloadService.showToast(service, (String) msg.obj);
				break;
			case 1106:
				// restarted, or the network is back: queued and failed downloads run again
				service.startDownloads();
				AppDownloadService.updateNotification(service);
				break;
			case 1107:
				// new tasks were added
				AppDownloadService.clearCompleted(service);
				service.dispatchTasks();
				AppDownloadService.updateNotification(service);
				break;
			default:
				break;
		}
	}
}
