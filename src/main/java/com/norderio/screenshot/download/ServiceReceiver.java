package com.norderio.screenshot.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.DeviceUtils;
import com.norderio.screenshot.util.DialogActivity;

/**
 * Network changes and the answer of DialogActivity. On Wi-Fi failed downloads run again; on a
 * mobile network the user is asked first: OK runs them now, Cancel leaves them for Wi-Fi.
 */
final class ServiceReceiver extends BroadcastReceiver {

	final AppDownloadService service;

	ServiceReceiver(AppDownloadService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// the sticky state delivered on registering is no change
			if (isInitialStickyBroadcast() || !DeviceUtils.isNetworkAvailable(context)) {
				return;
			}
			if (DeviceUtils.isWifiConnected(context)) {
				AppDownloadService.handler.sendEmptyMessage(1106);
			} else if (!DialogActivity.running) {
				Intent dialog = new Intent(context, DialogActivity.class);
				dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialog.putExtra("title", R.string.download_mobile_network_title);
				dialog.putExtra("message", R.string.download_mobile_network_message);
				dialog.putExtra("cancel", R.string.cancel);
				dialog.putExtra("ok", R.string.ok);
				context.startActivity(dialog);
			}
		} else if ("action.dialog.ok".equals(action)) {
			AppDownloadService.handler.sendEmptyMessage(1106);
		} else if ("action.dialog.cancel".equals(action)) {
			AppDownloadService.handler.sendEmptyMessage(1101);
		}
	}
}
