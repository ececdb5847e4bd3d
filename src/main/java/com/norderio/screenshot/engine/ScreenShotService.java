/*
 * Long-running service that takes the app's screenshot commands as start intents and looks after
 * the floating ball, the screen-on state and an optional media-store watcher. Each screenshot runs
 * on a new thread through ScreenShotReportTask. prepareScreenShot, onScreenShotFailed and
 * showFloatView share the FloatWindowManager.suppressed flag. It is set before a capture, so the
 * next showFloatView plays the shot animation first, and a failure clears it. The static instance
 * lets ScreenShotManager reach the running service and is cleared on destroy.
 */
package com.norderio.screenshot.engine;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norderio.screenshot.floatwindow.FloatWindowManager;
import com.norderio.screenshot.ui.CaptureActivity;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

/**
 * 截屏服务：接收各种截屏触发，管理小球悬浮窗、锁屏状态与系统截图监听
 */
public class ScreenShotService extends Service {

	/** 编辑界面退出后为真，直到缓存清理完毕；期间不截屏 */
	public static volatile boolean shotLocked = false;

	/** 正在运行的服务，截屏失败时由 ScreenShotManager 通知 */
	static ScreenShotService instance = null;

	final ServiceHandler handler = new ServiceHandler(this, this);

	/** 亮屏时为真，灭屏时不截屏 */
	volatile boolean serviceEnabled = true;

	private ScreenStateReceiver screenStateReceiver;
	private MediaContentObserver contentObserver;
	/** 最近打开过的系统截图，避免同一张图重复打开 */
	private String lastContentPath;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first, so ScreenShotManager can report a failed capture to this service as
		// soon as it exists.
		instance = this;
		screenStateReceiver = new ScreenStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenStateReceiver, filter);
		// The media watcher is registered here only when the stored preference asks for it. The
		// CONTENT_OBSERVER_ON and CONTENT_OBSERVER_OFF actions switch it later.
		if (PrefsUtil.getBoolean(this, "is_image_content_observer", false)) {
			registerContentObserver();
		}
	}

	@Override
	public void onDestroy() {
		// Undoes what onCreate registered. Clearing instance afterwards means static callers such
		// as hideFloatView find no service.
		unregisterReceiver(screenStateReceiver);
		unregisterContentObserver();
		instance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it recreates this sticky service. That case is
		// treated like an empty action and just shows the ball.
		String action = intent == null ? null : intent.getAction();
		if (FileUtil.isEmpty(action)) {
			showFloatView();
		} else if ("action.screenshot.do".equals(action)) {
			startScreenShot(intent.getIntExtra("extra.screenshot.do", 0));
		} else if ("action.screenshot.donotification".equals(action)) {
			startScreenShot(0);
		} else if ("action.capture.do".equals(action)) {
			Intent captureIntent = new Intent(this, CaptureActivity.class);
			captureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(captureIntent);
		} else if ("action.screenshot.showtoast".equals(action)) {
			int msg = intent.getIntExtra("extra.screenshot.showtoast.msg", -1);
			// -1 is the default when the extra is missing, so a toast request without a message id
			// is skipped.
			if (msg != -1) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} else if ("action.screenshot.showfloatview".equals(action)) {
			showFloatView();
		} else if ("action.screenshot.flowview.remove".equals(action)) {
			hideFloatView();
		} else if ("CONTENT_OBSERVER_ON".equals(action)) {
			registerContentObserver();
		} else if ("CONTENT_OBSERVER_OFF".equals(action)) {
			unregisterContentObserver();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent must be handled above.
		return START_STICKY;
	}

	/**
	 * 在工作线程中截屏；灭屏或缓存清理未完成时不截屏
	 */
	private void startScreenShot(int mode) {
		if (!serviceEnabled || shotLocked) {
			LogUtil.d("ScreenShotService", "screenshot skipped, enabled: " + serviceEnabled + ", locked: " + shotLocked);
			return;
		}
		ScreenShotReportTask task = new ScreenShotReportTask(this);
		task.setMode(mode);
		new Thread(task).start();
	}

	/**
	 * 截屏前（工作线程）：隐藏小球，等它从屏幕上移除
	 */
	final void prepareScreenShot() {
		FloatWindowManager.suppressed = true;
		// The message goes through the handler, and the 300 ms sleep gives it time to be handled
		// before the capture starts on this thread. An interrupt only cuts the wait short.
		handler.sendEmptyMessage(1004);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截屏失败：提示获取root权限
	 */
	final void onScreenShotFailed() {
		// Clears the flag so the next showFloatView does not play the shot animation for a capture
		// that failed.
		FloatWindowManager.suppressed = false;
		new RootFailedTask(this, this).execute(new Integer[] { Integer.valueOf(0) });
	}

	/**
	 * 显示小球；截屏结束后先播放截屏动画
	 */
	final void showFloatView() {
		// Checking and clearing the flag together makes the animation play once per suppressed
		// capture.
		if (FloatWindowManager.suppressed) {
			FloatWindowManager.suppressed = false;
			FloatWindowManager.showShotAnim(this);
		}
		// The ball appears only when the startup preference allows it, even right after the
		// animation.
		if (FloatWindowManager.isShowOnStartup(this)) {
			FloatWindowManager.showSmallWindow(this);
		}
	}

	static void hideFloatView() {
		if (instance != null) {
			FloatWindowManager.hideSmallWindow(instance);
		}
	}

	private void registerContentObserver() {
		// The null check keeps a repeated ON action from registering a second observer. Passing
		// true also reports changes to single image rows under the collection uri.
		if (contentObserver == null) {
			contentObserver = new MediaContentObserver(this, handler);
			getContentResolver().registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
		}
	}

	private void unregisterContentObserver() {
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
			// Reset to null so a later ON action registers again.
			contentObserver = null;
		}
	}

	/**
	 * 媒体库有变化：最新的图片是刚生成的系统截图时打开编辑界面
	 */
	final void handleContentChange(Uri uri) {
		Cursor cursor = null;
		String path = null;
		long dateAdded = 0;
		try {
			// Rows are sorted by DATE_ADDED in descending order, so the first row is the newest
			// image under uri. Column 0 is its file path and column 1 the time it was added, in
			// seconds.
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED },
					null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
				dateAdded = cursor.getLong(1);
			}
		} catch (Exception e) {
			// A failed query leaves path null, which the check below turns into doing nothing.
			LogUtil.e("ScreenShotService", "query " + uri + " failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 只处理10秒内加入的、路径含 screenshot 的新图片
		if (FileUtil.isEmpty(path) || path.equals(lastContentPath)
				|| !path.toLowerCase().contains("screenshot")
				|| Math.abs(System.currentTimeMillis() / 1000 - dateAdded) > 10
				|| !FileUtil.fileExists(path)) {
			// DATE_ADDED is in seconds, so the current milliseconds are divided by 1000 before
			// comparing. For example, an image added at 1000 s and seen at 1008 s passes, while
			// one seen at 1012 s is skipped.
			return;
		}
		// Recorded before the editor opens, so further change notices for the same image are
		// ignored.
		lastContentPath = path;
		Intent intent = new Intent(this, EditPicActivity.class);
		intent.putExtra("intent_extra_edit_pic_path", path);
		intent.putExtra("intent_extra_edit_from_screenshot", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
