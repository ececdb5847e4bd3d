/*
 * A background thread that downloads a file for DialogActivity. It checks the remote size, streams
 * an HTTP GET into external storage or an app-private file, and sends percent progress to the
 * activity's handler. On success it reports events and installs the file when it is at least the
 * remote size. A failed attempt is retried by calling run again, and once retries are used up the
 * activity is finished.
 */
package com.norderio.screenshot.util;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

final class DownloadAppThread extends Thread {
	final DialogActivity activity;
	String url;
	/**
	 * Post-decremented on each failure, so 3 allows up to three retries, four attempts in all.
	 */
	int retryCount = 3;
	String savePath;
	String fileName;

	DownloadAppThread(DialogActivity activity, String fileName, String url, String savePath) {
		super("DownloadAppThread");
		this.activity = activity;
		this.savePath = savePath;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	public final void run() {
		if (this.savePath != null) {
			String url = this.url;
			long fileSize = DialogActivity.getRemoteFileSize(url);
			// A zero or negative reported size finishes the activity at once, with no retry, since
			// progress cannot be computed.
			if (fileSize <= 0) {
				this.activity.finish();
				return;
			}
			boolean isDownloadSuccess = false;
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = DialogActivity.createHttpClient();
			byte[] buffer = new byte[4096];
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Any status other than 200 leaves the success flag false, which leads to a retry.
				if (statusCode == 200) {
					DownloadEventReporter.onDownloadStarted(this.activity, this.activity.appName,
							this.activity.packageName, this.fileName);
					is = httpResponse.getEntity().getContent();
					if (this.activity.savedToExternal) {
						File file = new File(this.savePath);
						file.getParentFile().mkdirs();
						fos = new FileOutputStream(file);
					} else {
						fos = this.activity.openFileOutput(this.fileName,
								Context.MODE_WORLD_READABLE);
					}
					int downloadProgress = 0;
					int len = -1;
					while ((len = is.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
						downloadProgress += len;
						// Multiplying by 100L makes the product a long, so it does not overflow
						// int. For example, 2,500,000 bytes of 10,000,000 gives 25.
						int per = (int) (downloadProgress * 100L / fileSize);
						Message message = this.activity.progressHandler
								.obtainMessage(1000);
						message.obj = Integer.valueOf(per);
						this.activity.progressHandler.sendMessage(message);
					}
					isDownloadSuccess = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
			}
			if (isDownloadSuccess) {
				DownloadEventReporter.onDownloadFinished(this.activity, this.activity.appName,
						this.activity.packageName, this.fileName);
				File apkFile = new File(this.savePath);
				// Installs only when the saved file is at least the reported remote size, so a
				// shorter file is not installed.
				if (apkFile.length() >= fileSize) {
					ApkInstaller.install(this.activity, apkFile);
				}
				DialogActivity.markFinished(this.activity);
			} else if (retryCount-- > 0) {
				run();
			} else {
				// 重试后仍失败：关掉下载中的对话框
				this.activity.finish();
			}//自动重试三次
			
		} else {
			this.activity.finish();
		}
	}
}
