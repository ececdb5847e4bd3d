package com.norderio.screenshot.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * External storage: whether it is mounted, and the folder downloads are saved in.
 */
public final class StorageUtil {

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** the Download folder of external storage, created when missing */
	public static String getStorageDir(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
