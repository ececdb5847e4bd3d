/*
 * Reads and writes the app's default SharedPreferences and builds the screenshot folder path on
 * external storage. Each put applies its edit asynchronously. The last preferences object used is
 * remembered so that commit() can wait for pending writes. The five path getters all return the
 * same folder, named by the default_sd_path preference. writeRawResource copies a bundled raw
 * resource into the private files dir.
 */
package com.norderio.screenshot.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 配置与路径工具：每次写入都自行保存
 */
public final class PrefsUtil {
	/**
	 * Set by every prefs() call; it stays null until the first read or write, and until then
	 * commit() does nothing.
	 */
	private static SharedPreferences lastPrefs;

	private static SharedPreferences prefs(Context context) {
		// Going through the application context gives every caller the same default preferences
		// file, whichever Activity or Service it passes in.
		lastPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return lastPrefs;
	}

	public static String get(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean get(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int get(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void put(Context context, String key, int value) {
		// apply() updates memory at once and writes to disk in the background; commit() below is
		// what waits for such writes.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void put(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void put(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	/** 未保存时返回 null */
	public static String getString(Context context, String key) {
		// The cast makes the choice of the String overload of get explicit.
		return get(context, key, (String) null);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return get(context, key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		put(context, key, value);
	}

	public static int getInt(Context context, String key, int defValue) {
		return get(context, key, defValue);
	}

	/** 未保存时返回 -1 */
	public static int getInt(Context context, String key) {
		return get(context, key, -1);
	}

	public static int getIntOrDefault(Context context, String key, int defValue) {
		return get(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		put(context, key, value);
	}

	public static long getLong(Context context, String key) {
		// Unset keys read as 0.
		return prefs(context).getLong(key, 0L);
	}

	/** 等待此前的写入落盘 */
	public static void commit() {
		if (lastPrefs != null) {
			// Commits an empty edit synchronously. Commits are queued behind earlier apply()
			// writes, so this returns after those reach disk.
			lastPrefs.edit().commit();
		}
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 截屏目录：外部存储下的 default_sd_path，以 "/" 结尾；没有外部存储时为 null
	 */
	private static String getWorkDirPath(Context context) {
		if (!isExternalStorageAvailable()) {
			return null;
		}
		// With the default name, the folder is <external storage>/norderio.
		File dir = new File(Environment.getExternalStorageDirectory(), get(context, "default_sd_path", "norderio"));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing slash lets callers append a file name directly, as in
		// ".../norderio/shot.png".
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * These getters all return the same working folder, or null when external storage is not
	 * mounted.
	 */
	public static String getCachePath(Context context) {
		return getWorkDirPath(context);
	}

	public static String getCacheBasePath(Context context) {
		return getWorkDirPath(context);
	}

	public static String getScreenshotPath(Context context) {
		return getWorkDirPath(context);
	}

	public static String getSavePath(Context context) {
		return getWorkDirPath(context);
	}

	public static String getPicDirPath(Context context) {
		return getWorkDirPath(context);
	}

	/**
	 * 把 raw 资源拷贝到私有目录下的 fileName
	 */
	public static void writeRawResource(Context context, int rawId, String fileName) throws Exception {
		InputStream in = context.getResources().openRawResource(rawId);
		OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
		try {
			byte[] buffer = new byte[4096];
			int count;
			// Copies in 4 KB chunks until read reports the end of the stream.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
