/*
 * Downloads the APK off the UI thread and reports the outcome through AppUpdateHelper's static
 * callback. It first learns the expected size, then streams the body to the chosen path while
 * reporting percent, and closes the progress dialog. It installs the file only if it is at least
 * the expected size and signed with the same certificates as the running app; any other outcome
 * ends in onDownloadFailed.
 */
package com.norderio.screenshot.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.norderio.screenshot.util.ApkInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class DownloadThread extends Thread
{
	String apkPath;
	UpdateInfo info;

	DownloadThread(UpdateInfo info, String apkPath)
	{
		super("UpdateAppThread");
		this.apkPath = apkPath;
		this.info = info;
	}

	@Override
	public final void run()
	{
		// A null path means startDownload found no usable storage directory.
		if (this.apkPath == null) {
			if (AppUpdateHelper.progressDialog != null) {
				AppUpdateHelper.progressDialog.dismiss();
			}
            if (AppUpdateHelper.callback != null) {
                AppUpdateHelper.callback.onDownloadFailed();
            }
			return;
		}

		String url = info.packageUrl;
		long apkSize = AppUpdateHelper.fetchApkSize(url);
		// A size of 0 or less is retried once with the same URL. The size is also the divisor for
		// the percent below, so the download never starts without a positive value.
		if (apkSize <= 0L) {
			url = info.packageUrl;
			apkSize = AppUpdateHelper.fetchApkSize(url);
			if (apkSize <= 0L) {
				if (AppUpdateHelper.progressDialog != null) {
					AppUpdateHelper.progressDialog.dismiss();
				}
				if (AppUpdateHelper.callback != null) {
					AppUpdateHelper.callback.onDownloadFailed();             
				}
				return;
			}
		}
		HttpGet getRequest = new HttpGet(url);

		HttpClient httpClient = AppUpdateHelper.createHttpClient();

		boolean error = false;
	    InputStream in = null;
	    FileOutputStream fos = null;

		try {
			HttpResponse httpResponse = httpClient.execute(getRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				in = entity.getContent();
			} else {
				error = true;
			}

            if (!error) {
                File file;
                // Must match the choice startDownload made; in the internal case openFileOutput
                // writes update_package.apk in the files directory, which is where apkPath points.
                if (AppUpdateHelper.useExternalStorage) {
                    file = new File(apkPath);
                    file.getParentFile().mkdirs();
                    fos = new FileOutputStream(file);
                } else {
                    fos = AppUpdateHelper.context.openFileOutput("update_package.apk",
                            Context.MODE_WORLD_READABLE);
                }

                byte[] buffer = new byte[4096];
                int totalLength = 0;

                while (true) {
                    int count = in.read(buffer);
                    if (count <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                    totalLength += count;

                    if (AppUpdateHelper.progressDialog != null) {
                        // The percent uses a long product so it cannot overflow int; for example,
                        // 2,048 of 8,192 bytes gives 25. Progress is reported only while a
                        // progress dialog exists, and the callback runs on this worker thread.
                        int percent = (int) (totalLength * 100L / apkSize);
                        if (AppUpdateHelper.callback != null) {
                            AppUpdateHelper.callback.onDownloadProgress(percent);
                        }
                    }
                }
            }
		} catch (IOException e) {
			error = true;
			e.printStackTrace();
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		} finally {
			try {
				if (in!=null){ in.close(); }
				if(fos!=null){fos.close();}
			} catch (Exception e) {}
		}

		// Reached on both success and failure after streaming, so the dialog closes either way.
		if (AppUpdateHelper.progressDialog != null) {
			AppUpdateHelper.progressDialog.dismiss();
		}

		if (!error) {
			File file = new File(this.apkPath);
			// A short file, such as one from a stream that ended early, is not installed.
			if (file.length() >= apkSize) {
				if (isSignedLikeApp(AppUpdateHelper.context, file)) {
					ApkInstaller.install(AppUpdateHelper.context, file);
				} else {
					Log.d("AppUpdateHelper", "apk signature mismatch!!! not install apk");
					if (AppUpdateHelper.callback != null) {
						AppUpdateHelper.callback.onDownloadFailed();
					}
				}
			} else {
				Log.d("AppUpdateHelper", "apk size error!!! not install apk");
				if (AppUpdateHelper.callback != null) {
					AppUpdateHelper.callback.onDownloadFailed();
				}
			}
		} else {
			if (AppUpdateHelper.callback != null) {
				AppUpdateHelper.callback.onDownloadFailed();
			}
		}
	}

	/**
	 * Compares the archive's signatures with the installed app's as sets, so order does not matter
	 * but every certificate must match. An unreadable archive, an empty or missing signature list,
	 * or any exception gives false.
	 */
	private static boolean isSignedLikeApp(Context context, File file)
	{
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
}
