/*
 * Captures the screen by running a bundled screencap binary as superuser. The raw resource is
 * copied into the app's files directory once, made executable with a chmod command, and then run
 * with the manager's cache path as its output file. It runs first under the su name chosen by
 * RootDetector. If that run fails and the name differs from the plain su resource, the same
 * commands are repeated under plain su.
 */
package com.norderio.screenshot.engine;

import android.content.Context;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;
import com.norderio.screenshot.util.RootDetector;

import java.io.File;

/**
 * screencap截屏引擎
 */
final class ScreenCapRootEngine extends CaptureMethod {

	final ScreenShotManager manager;

	public ScreenCapRootEngine(ScreenShotManager factory, Context context,
			String tag) {
		super(factory, context, tag, 3);
		manager = factory;
	}

	/**
	 * Returns true at once if the binary is already there. Otherwise it writes the raw resource
	 * under the same name and reports whether the file now exists, or returns false if the write
	 * throws.
	 */
	private boolean prepareScreencap() {
		// 准备工作，拷贝放到私有目录
		File tmpScreenc = new File(context.getFilesDir(), context.getString(R.string.screenc));
		try {
			if(FileUtil.exists(tmpScreenc)){
				return true;
			}
				PrefsUtil.writeRawResource(context, R.raw.screenc, context.getString(R.string.screenc));
		} catch (Exception e) {
			LogUtil.e("ScreenShotEngine", " failed !");
			return false;
		}
		return FileUtil.exists(tmpScreenc);
	}

	@Override
	public final void capture() {
		// 首先保证截屏工具存在，再者释放空间
		if (!prepareScreencap())
			return;
		String cachePath = manager.getCachePath();
		if (FileUtil.isEmpty(cachePath)) {
			return;
		}
		File file = new File(cachePath);
		if (FileUtil.exists(file)) {
			// Any file left at the cache path is deleted before the command writes its new output
			// there.
			file.delete();
		}
		File screenc = new File(context.getFilesDir(), context.getString(R.string.screenc));
		final String screencPath = screenc.getAbsolutePath();
		String chmodCmd = context.getString(R.string.chmod_777_string) + " "
				+ screencPath;
		String runCmd = screencPath + " " + cachePath;
		String[] cmds = { chmodCmd, runCmd };
		String user;
		if(RootDetector.hasSelfRootFile(context)){
			user = context.getResources().getString(R.string.self_su_name_hide);
		}else {
			user = context.getResources().getString(R.string.su);
		}
		boolean screenCapReturn = RootDetector.runCommands(user, cmds);
		if(!screenCapReturn){
			if(!user.equals(context.getResources().getString(R.string.su))){
				RootDetector.runCommands(context.getResources().getString(R.string.su), cmds);
			}
		}
		LogUtil.d("ScreenShotEngine", "screenCapReturn: "+screenCapReturn);
	}
}
