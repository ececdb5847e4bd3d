/*
 * Three I/O helpers: read a local file into a string, fetch a URL's body as a string, and download
 * a URL into a file. Failures are printed and returned as null or false rather than thrown.
 */
package com.norderio.screenshot.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public final class FileUtils {
	public static String readFileToString(File file) {
		String result = null;
		// Returns null for a null, missing or empty file.
		if (file != null && file.exists() && file.length() > 0) {
			InputStream is = null;
			try {
				try {
					is = new FileInputStream(file);
					ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
					int oneByte;
					while ((oneByte = is.read()) != -1) {
						byteOS.write(oneByte);
					}
					// Decodes with the platform default charset. A leading U+FEFF byte-order mark
					// is then removed so it does not appear in the text.
					result = byteOS.toString();
					if (result != null && result.startsWith("\uFEFF")) {
						result = result.substring(1); // 取掉BOM
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			} finally{
				if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			}
		}
		return result;
	}

	public static String fetchUrlContent(String url) {
		String result = null;
		try {
			URL urls = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) urls
					.openConnection();
			// Only the connect timeout is set, at 3 seconds. Any exception, including a bad URL,
			// gives null.
			httpURLConnection.setConnectTimeout(3000);
			InputStream in = httpURLConnection.getInputStream();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int count = 0;
			while ((count = in.read()) != -1) {
				out.write(count);
			}
			in.close();
			result = out.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean downloadFile(String url, String pathDir,
			String newFile) {
		File desc = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			URL urls = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) urls
					.openConnection();
			httpURLConnection.setConnectTimeout(5000);
			in = httpURLConnection.getInputStream();

			File pathDirFile = new File(pathDir);
			if (!pathDirFile.exists()) {
				pathDirFile.mkdirs();
			}
            desc = new File(pathDirFile, newFile);
            // Deletes and recreates an existing target so the new content does not mix with old
            // bytes.
            if (FileUtil.exists(desc)) {
            	desc.delete();
            }
			desc.createNewFile();

			out = new FileOutputStream(desc);
			byte buffer[] = new byte[1024];
			int size = 0;
			while ((size = in.read(buffer)) > 0) {
				out.write(buffer, 0, size);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e1) {
			}
			// 下载中断时删掉残缺的文件，下次重新下载
			if (desc != null) {
				desc.delete();
			}
			return false;
		}
		return true;
	}
}
