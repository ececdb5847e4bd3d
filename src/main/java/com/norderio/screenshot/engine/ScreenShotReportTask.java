/*
 * Runs one screenshot round for the service. It prepares the service, posts a usage record naming
 * the top task's package and that package's version, and asks the manager to capture in the
 * current mode. In mode 1 it also logs a StatService event chosen by the clip-screen setting.
 * Finally it asks the service handler to show the float view. The mode starts at 0 and keeps its
 * set value between runs.
 */
package com.norderio.screenshot.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.submit.StatHttpClient;
import com.norderio.screenshot.submit.StatPayload;
import com.norderio.screenshot.util.ApkInstaller;

import java.io.IOException;
import java.util.List;

final class ScreenShotReportTask implements Runnable {

	private int mode;
	final ScreenShotService service;
	
	ScreenShotReportTask(ScreenShotService service) {
		this.service = service;
		mode = 0;
	}
	
	public final void setMode(int mode){
		this.mode = mode;
	}

	@Override
	public final void run() {

		service.prepareScreenShot();

		Context context = service.getApplicationContext();
		StatHttpClient httpclient = new StatHttpClient(context);

		
		ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		// Package of the top running task. No task listed, or an empty name, gives null before the
		// version lookup.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		String pkgName = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
		if(TextUtils.isEmpty(pkgName)){
			pkgName = null;
		}
		
		String version = ApkInstaller.getVersionName(context, pkgName);
		StatPayload payload = new StatPayload(context, version, pkgName, "1", "4");
		try {
			// An IOException from the post is only printed, and the capture still goes ahead.
			httpclient.post("http://stats.example/ubc/collect_data?event_id=2", payload.build());
		} catch (IOException e) {
			e.printStackTrace();
		}

		ScreenShotManager.getInstance(service.getApplicationContext()).doScreenShot(service.getApplicationContext(), mode);
		if(mode == 1){
			int currentMode = EasyScreenShotApplication.getInstance().getScreenModeSettings().getClipScreenMode();
			// Clip mode 0 logs event 19, clip mode 1 logs event 27, and any other value logs
			// nothing.
			switch(currentMode){
			case 0:
				StatService.onEvent(service.getApplicationContext(), "19", currentMode+"");
				break;
			case 1:
				StatService.onEvent(service.getApplicationContext(), "27", currentMode+"");
				break;
			default:
				break;
			}
		}
		
		// Checking for a pending 1002 first keeps repeated runs from queuing more than one show
		// request.
		if (!service.handler.hasMessages(1002)) {
			service.handler.sendEmptyMessage(1002);
		}
	}
}
