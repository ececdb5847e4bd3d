/*
 * Finds su binaries and runs shell commands through a su process. hasSelfRootFile searches PATH
 * plus /system/bin and /system/xbin for a file whose name comes from a string resource.
 * runCommands pipes commands into the given su program and reports whether the process exited with
 * 0.
 */
package com.norderio.screenshot.util;

import android.content.Context;

import com.norderio.screenshot.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * root权限工具：查找su，在root shell中执行命令
 */
public final class RootDetector {

	/**
	 * 是否有隐藏名称的su（root工具安装的），在 PATH 或系统目录下查找
	 */
	public static boolean hasSelfRootFile(Context context) {
		String name = context.getString(R.string.self_su_name_hide);
		String path = System.getenv("PATH");
		String dirs = (path == null ? "" : path) + ":/system/bin:/system/xbin";
		for (String dir : dirs.split(":")) {
			if (!FileUtil.isEmpty(dir) && new File(dir, name).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动一个root shell（su），把命令逐行写入其输入，shell 退出码为0时返回真
	 */
	public static boolean runCommands(String su, String[] cmds) {
		Process process = null;
		try {
			// Merging stderr into stdout lets the single drain loop below empty both streams.
			process = new ProcessBuilder(su).redirectErrorStream(true).start();
			OutputStream out = process.getOutputStream();
			for (String cmd : cmds) {
				out.write((cmd + "\n").getBytes("UTF-8"));
			}
			// The trailing exit makes the shell quit after the last command, so waitFor can
			// return.
			out.write("exit\n".getBytes("UTF-8"));
			out.flush();
			out.close();
			// 读完输出，以免shell因输出阻塞
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			while (in.read(buffer) != -1) {
			}
			return process.waitFor() == 0;
		} catch (Exception e) {
			LogUtil.e("RootDetector", "run " + su + " failed: " + e);
			return false;
		} finally {
			if (process != null) {
				// Runs whenever a process was started, whether it exited normally or threw.
				process.destroy();
			}
		}
	}
}
