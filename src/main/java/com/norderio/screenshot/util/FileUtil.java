/*
 * Static helpers for string emptiness, file existence and deletion, cache freshness in the private
 * files dir, locale and root checks. Several methods only delegate to DeviceUtils, PrefsUtil or
 * LogUtil.
 */
package com.norderio.screenshot.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public final class FileUtil {
	/** 私有目录下的缓存文件超过一天即需更新 */
	private static final long OUTDATED_MILLIS = 24L * 60 * 60 * 1000;

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/**
	 * Whitespace-only strings also count, so " " is blank but not empty.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	public static boolean exists(String path) {
		// A null or empty path gives false without touching the file system.
		return !isEmpty(path) && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		// True only for an existing regular file; a directory gives false.
		return exists(path) && new File(path).isFile();
	}

	public static boolean deleteFile(String path) {
		// Returns false both when no such file exists and when the deletion fails.
		return fileExists(path) && new File(path).delete();
	}

	/** 只有以 "." 开头的缓存文件可以清除，保存的图片不行 */
	public static boolean canDelete(File file) {
		return file.isFile() && file.getName().startsWith(".");
	}

	public static boolean isExecutable(String path) {
		return !isEmpty(path) && new File(path).canExecute();
	}

	/** 私有目录下的文件不存在或已过期 */
	public static boolean isOutdated(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		// A missing file counts as outdated, so callers rebuild it. A file last modified 25 hours
		// ago exceeds the limit and is outdated too.
		return !file.exists() || System.currentTimeMillis() - file.lastModified() > OUTDATED_MILLIS;
	}

	/** 中文环境使用默认资源 */
	public static boolean useDefaultResource(Context context) {
		return isChineseLanguage(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return DeviceUtils.isNetworkAvailable(context);
	}

	/** 分享面板需要网络 */
	public static boolean canShowSharePanel(Context context) {
		return isNetworkAvailable(context);
	}

	/** PATH 或系统目录下有 su */
	public static boolean isRooted(Context context) {
		String path = System.getenv("PATH");
		// The two system dirs are appended so they are searched even when PATH is unset. Empty
		// segments, such as one from a leading colon, are skipped below.
		String dirs = (path == null ? "" : path) + ":/system/bin:/system/xbin";
		for (String dir : dirs.split(":")) {
			if (!isEmpty(dir) && new File(dir, "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isChineseLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only the language code is compared, so zh_CN and zh_TW both count as Chinese.
		return locale != null && "zh".equals(locale.getLanguage());
	}

	/** 未设置时为 true */
	public static boolean getBooleanPref(Context context, String key) {
		return PrefsUtil.getBoolean(context, key, true);
	}

	public static void logText(String text) {
		LogUtil.d("FileUtil", String.valueOf(text));
	}
}
