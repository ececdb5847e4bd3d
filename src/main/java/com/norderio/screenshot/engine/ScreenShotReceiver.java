/*
 * Turns incoming broadcasts into work elsewhere: most screenshot actions are forwarded as
 * start-service intents with the same action to ScreenShotService, the edit action opens
 * EditPicActivity with the image path, and the no-root action runs a RootFailedTask. Null context
 * or intent, empty actions and unrecognised actions are ignored.
 */
package com.norderio.screenshot.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norderio.screenshot.ui.EditPicActivity;

/**
 * 广播接收器:<br>
 * 1.截取屏幕.<br>
 * 2.显示Toast.<br>
 * 3.收到没有Root权限时的处理
 */
public class ScreenShotReceiver extends BroadcastReceiver {

	public ScreenShotReceiver() {
	}

	@Override public void onReceive(Context context, Intent intent) {
		if(context!=null && intent!=null){
			String action = intent.getAction();
			if(action!=null && action.length()!=0){
				if(action.equals("action.screenshot.do")){
					Intent broadIntent = new Intent(context, ScreenShotService.class);
					broadIntent.setAction("action.screenshot.do");
					context.startService(broadIntent);
				}
				else if(action.equals("action.screenshot.donotification")){
					Intent broadIntent = new Intent(context, ScreenShotService.class);
					broadIntent.setAction("action.screenshot.donotification");
					context.startService(broadIntent);
				}
				else if(action.equals("action.screenshot.showtoast")){
					Intent broadIntent = new Intent(context, ScreenShotService.class);
					broadIntent.setAction("action.screenshot.showtoast");
					// Falls back to -1 when the sender set no message extra, so the service always
					// receives some value.
					int msg = intent.getIntExtra("extra.screenshot.showtoast.msg", -1);
					broadIntent.putExtra("extra.screenshot.showtoast.msg", msg);
					context.startService(broadIntent);
				}
				else if(action.equals("action.screenshot.editpic")){
					Intent broadIntent = new Intent(context, EditPicActivity.class);
					String path = intent.getStringExtra("intent_extra_edit_pic_path");
					broadIntent.putExtra("intent_extra_edit_pic_path", path);
					// Tells EditPicActivity that the picture came from a screenshot rather than
					// another source.
					broadIntent.putExtra("intent_extra_edit_from_screenshot", true);
					// A receiver's context is not an Activity, so starting an activity from it
					// needs a new task or the call fails.
					broadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(broadIntent);
				}
				else if(action.equals("action.screenshot.showfloatview")){
					Intent broadIntent = new Intent(context, ScreenShotService.class);
					broadIntent.setAction("action.screenshot.showfloatview");
					context.startService(broadIntent);
				}
				else if(action.equals("action.screenshot.noroot")){
					RootFailedTask alertTask = new RootFailedTask(this, context);
					// The task is given this receiver, the context and a single argument of 0.
					alertTask.execute(new Integer[]{Integer.valueOf(0)});
				}
			}
		}
	}
}
