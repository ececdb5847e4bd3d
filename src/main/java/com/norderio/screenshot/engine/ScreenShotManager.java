/*
 * Takes a screenshot by running the registered capture engines one after another until one leaves
 * a non-empty file at the cache path, then opens the editor on that file. The manager is a lazily
 * created singleton that holds the application context, so the Context passed first is not kept.
 * When there is no cache path it asks ScreenShotService to show a toast. When every engine fails
 * it messages the running service, if there is one.
 */
package com.norderio.screenshot.engine;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.norderio.screenshot.R;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;

/**
 * 截屏管理：依次尝试各截屏引擎，成功后打开编辑界面，全部失败时通知服务
 */
public final class ScreenShotManager {

	private static ScreenShotManager instance = null;

	private Context context;
	private SparseArray<CaptureMethod> methods;

	private ScreenShotManager(Context context) {
		this.context = context;
		methods = new SparseArray<CaptureMethod>();
		// 系统screencap命令
		addMethod(new ScreencapCommandEngine(this, context, "ScreencapCommandEngine"));
		// 自带的截屏工具
		addMethod(new ScreenCapRootEngine(this, context, "ScreenCapRootEngine"));
	}

	public static ScreenShotManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ScreenShotManager.class) {
				if (instance == null) {
					instance = new ScreenShotManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private void addMethod(CaptureMethod method) {
		// SparseArray keeps its keys sorted, so engines run in ascending methodId order, not in
		// the order they were added. A second engine with the same methodId would replace the
		// first.
		methods.put(method.methodId, method);
	}

	/**
	 * 截屏文件：截屏目录 + ".cache"；没有外部存储时为 null
	 */
	public final String getCachePath() {
		String path = PrefsUtil.getScreenshotPath(context);
		if (FileUtil.isEmpty(path)) {
			return null;
		}
		return path + ".cache";
	}

	/**
	 * 按引擎编号依次截屏，直到截屏文件写成
	 */
	public final void doScreenShot(Context context, int mode) {
		String cachePath = getCachePath();
		if (FileUtil.isEmpty(cachePath)) {
			context.startService(new Intent(context, ScreenShotService.class)
					.setAction("action.screenshot.showtoast")
					.putExtra("extra.screenshot.showtoast.msg", R.string.tips_no_sdcard));
			return;
		}
		// 只认本次截屏写下的文件：上次的截屏文件先删掉
		new File(cachePath).delete();
		// capture() returns no result, so success is judged only by the file length after each
		// call. A missing file reads as length 0 and moves on to the next engine.
		for (int i = 0; i < methods.size(); i++) {
			CaptureMethod method = methods.valueAt(i);
			method.capture();
			if (new File(cachePath).length() > 0) {
				LogUtil.d("ScreenShotManager", method.tag + " captured " + cachePath);
				Intent intent = new Intent(context, EditPicActivity.class);
				intent.putExtra("intent_extra_edit_pic_path", cachePath);
				intent.putExtra("intent_extra_edit_from_screenshot", true);
				intent.putExtra("extra.screenshot.do", mode);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		ScreenShotService service = ScreenShotService.instance;
		if (service != null) {
			// Only a running service is told; with none, a capture where every engine failed ends
			// without notice.
			service.handler.sendEmptyMessage(1001);
		}
	}
}
