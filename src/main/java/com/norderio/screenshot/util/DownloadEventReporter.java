package com.norderio.screenshot.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Reports the steps of an app that DialogActivity downloads itself: download started, download
 * finished, app installed. Each step is a stats event labelled with the package name.
 */
public final class DownloadEventReporter {

	private static void report(Context context, String event, String appName, String packageName, String fileName) {
		LogUtil.d("DownloadEventReporter", event + " " + appName + " " + packageName + " " + fileName);
		StatService.onEvent(context.getApplicationContext(), event, packageName);
	}

	public static void onDownloadStarted(Context context, String appName, String packageName, String fileName) {
		report(context, "download_start", appName, packageName, fileName);
	}

	public static void onDownloadFinished(Context context, String appName, String packageName, String fileName) {
		report(context, "download_finish", appName, packageName, fileName);
	}

	/** called once the downloaded app is found installed */
	public static void onAppInstalled(Context context, String appName, String packageName, String fileName) {
		report(context, "app_installed", appName, packageName, fileName);
	}
}
