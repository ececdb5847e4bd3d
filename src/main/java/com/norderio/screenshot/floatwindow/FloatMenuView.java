/*
 * Popup menu shown in place of the floating ball. Every handled tap first hides the menu and
 * brings the ball back through FloatWindowManager, then does its own action: opening the main
 * screen, asking ScreenShotService for a clip or a capture by action string, or opening the
 * gallery activity. Each button also logs an analytics event with StatService. Tapping the outer
 * layout only closes the menu. The static width and height, set on inflation, are read by
 * FloatWindowManager to centre the window.
 */
package com.norderio.screenshot.floatwindow;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.ui.GallayActivity;
import com.norderio.screenshot.ui.MainActivity;

import java.util.List;

/**
 * 悬浮菜单，点击小球后显示
 * 
 */
public final class FloatMenuView extends LinearLayout implements View.OnClickListener {
	/**
	 * Overwritten by every instance from the inflated layout's params; FloatWindowManager reads
	 * them only after constructing the view.
	 */
	public static int width;
	public static int height;

	private ImageView bgImage;
	private ImageView iconView;
	private RelativeLayout clipButton;
	private RelativeLayout captureButton;
	private RelativeLayout viewButton;

	public FloatMenuView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_view_activity_layout, this);
		View view = findViewById(R.id.floatview_layout);
		width = view.getLayoutParams().width;
		height = view.getLayoutParams().height;

		bgImage = (ImageView) findViewById(R.id.floatview_bg);
		view.setOnClickListener(this);

		iconView = (ImageView) findViewById(R.id.floatview_btn_icon);
		clipButton = (RelativeLayout) findViewById(R.id.floatview_btn_clip);
		viewButton = (RelativeLayout) findViewById(R.id.floatview_btn_view);
		captureButton = (RelativeLayout) findViewById(R.id.floatview_btn_capture);

		iconView.setOnClickListener(this);
		clipButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);

	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.floatview_layout:
			FloatWindowManager.hideMenu(getContext());
			FloatWindowManager.showSmallWindow(getContext());
			break;
		case R.id.floatview_btn_icon:
			// 执行点击app icon操作
			StatService.onEvent(getContext(), "16", "MainView");
			FloatWindowManager.hideMenu(getContext());
			FloatWindowManager.showSmallWindow(getContext());
			ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is requested. MainActivity is started only when a different
			// package is in front; no task listed means no package.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
			String packageName = getContext().getPackageName();
			String topPackageName = cn == null ? null : cn.getPackageName();
			boolean top = false;
			// topPackageName is null when no task is returned or the task has no top activity;
			// isEmpty guards that case before equals is called.
			if (!TextUtils.isEmpty(topPackageName) && topPackageName.equals(packageName)) {
				top = true;
			}
			if (!top) {
				Intent intent = new Intent(getContext(), MainActivity.class);
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK, so the flag keeps this working whatever context the menu
				// was built with.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
			break;
		case R.id.floatview_btn_clip:
			// 执行点击clip操作
			StatService.onEvent(getContext(), "3", "Clip");
			FloatWindowManager.hideMenu(getContext());
			FloatWindowManager.showSmallWindow(getContext());
			// The service tells the requests apart only by the action string; clip and capture
			// send different actions with no extras.
			getContext().startService(
					new Intent(getContext(), ScreenShotService.class).setAction("action.screenshot.do"));
			break;
		case R.id.floatview_btn_capture:
			// 执行点击capture操作
			StatService.onEvent(getContext(), "15", "capture");
			FloatWindowManager.hideMenu(getContext());
			FloatWindowManager.showSmallWindow(getContext());
			getContext().startService(
					new Intent(getContext(), ScreenShotService.class).setAction("action.capture.do"));
			break;
		case R.id.floatview_btn_view:
			// 执行点击view操作
			StatService.onEvent(getContext(), "4", "View");
			FloatWindowManager.hideMenu(getContext());
			FloatWindowManager.showSmallWindow(getContext());
			Intent galleryIntent = new Intent(getContext(), GallayActivity.class);
			galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(galleryIntent);
			break;
		default:
			break;
		}
	}

}
