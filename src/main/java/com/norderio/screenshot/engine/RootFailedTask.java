/*
 * Shows the root-failure dialog activity after a background wait. The background step checks the
 * app's files directory for a flag file and sleeps three seconds if the file is absent. The
 * post-execute step then starts the dialog. The receiver constructor runs the same flow with no
 * service attached.
 */
package com.norderio.screenshot.engine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.RootFailedDialogActivity;

import java.io.File;

/**
 * 无root权限监测提示
 */
final class RootFailedTask extends AsyncTask  {

	Context context;
	final ScreenShotService service;
	
	public RootFailedTask(ScreenShotService service, Context context) {
		super();
		this.service = service;
		this.context = context;
	}

	/** 广播接收器收到 action.screenshot.noroot 时使用，没有服务 */
	public RootFailedTask(ScreenShotReceiver receiver, Context context) {
		this((ScreenShotService) null, context);
	}
	
	private Integer waitRootFlag(){
		File rootFailedFlag = new File(context.getFilesDir(), "rfal");
		// The three-second sleep happens only when the flag file is missing, but the dialog is
		// started in both cases.
		if(!FileUtil.exists(rootFailedFlag)){
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... arg0) {
		return waitRootFlag();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Object result) {
		Intent rootFailedIntent = new Intent(context, RootFailedDialogActivity.class);
		// The new-task flag is set because the context here can be a service or a receiver's
		// context rather than an activity.
		rootFailedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(rootFailedIntent);
		super.onPostExecute(result);
	}


}
