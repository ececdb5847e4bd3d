/*
 * Captures the screen with the system screencap tool, run through a superuser shell, and writes to
 * the manager's cache path. It returns without doing anything when the tool is not executable or
 * the path is empty. The su choice and the single retry under plain su work as in the
 * bundled-binary engine.
 */
package com.norderio.screenshot.engine;

import android.content.Context;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.RootDetector;

import java.io.File;

/**
 * 截屏引擎
 */
final class ScreencapCommandEngine extends CaptureMethod {

	final ScreenShotManager manager;

	public ScreencapCommandEngine(ScreenShotManager factory, Context context,
			String tag) {
		super(factory, context, tag, 1);
		manager = factory;
	}

	@Override
	public final void capture() {
		// 首先保证系统截屏工具存在，再者释放空间
		final String screencapPath = context.getString(R.string.screencap_path);
		if (!FileUtil.isExecutable(screencapPath)) {
			return;
		}
		String cachePath = manager.getCachePath();
		if (FileUtil.isEmpty(cachePath)) {
			return;
		}
		// A path under /storage/emulated/0 is rewritten before use. For example,
		// /storage/emulated/0/a.png becomes /storage/emulated/legacy/a.png, and String.replace
		// changes every occurrence.
		if (cachePath.contains("/storage/emulated/0")) {
			cachePath = cachePath.replace("/storage/emulated/0", "/storage/emulated/legacy");
		}
		File file = new File(cachePath);
		if (FileUtil.exists(file)) {
			file.delete();
		}
		String cmd = context.getString(R.string.cmd_screencap_pfx) + " " + cachePath;
		String[] cmds = { cmd };
		String user;
		if(RootDetector.hasSelfRootFile(context)){
			user = context.getResources().getString(R.string.self_su_name_hide);
		}else {
			user = context.getResources().getString(R.string.su);
		}
		boolean result = RootDetector.runCommands(user, cmds);
		if(!result){
			if(!user.equals(context.getResources().getString(R.string.su))){
				RootDetector.runCommands(context.getResources().getString(R.string.su), cmds);
			}
		}
	}
}
