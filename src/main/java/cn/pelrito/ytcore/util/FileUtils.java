/*
 * Creates files and directories under the external storage root, resolving every path relative to
 * sdcardRoot.
 */
package cn.pelrito.ytcore.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class FileUtils {
	public static String sdcardRoot;
	static {
		sdcardRoot = Environment.getExternalStorageDirectory() + "/";
	}
	
	/** 创建文件 */
	public static File createFile(String filePath) throws IOException {
		File file = new File(sdcardRoot + filePath);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/** 创建Dir */
	public static File makeDir(String dirPath) {
		File dir = new File(sdcardRoot + dirPath);
		// mkdir makes only the final path component, and its boolean result is ignored.
		dir.mkdir();
		return dir;
	}
}
