/*
 * Downloads one task's file over HTTP on a worker thread and reports the outcome to
 * AppDownloadManager. run either goes straight to install, or requests the file while holding a
 * partial wake lock. When bytes are already on disk it resumes with a Range header. It then checks
 * the reply status and free space, and streams the body into the file while updating size and
 * progress on the task. cancel and reset set a flag under the worker's lock, and run checks that
 * flag after the response arrives and before each read, so a stop takes effect within one buffer.
 */
package com.norderio.screenshot.download;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.norderio.screenshot.util.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadWorker implements Runnable {

	public static final String TAG = DownloadWorker.class.getSimpleName();
	private BaseDownloadTask task;
	private Context context;
	/**
	 * Guarded by the worker's monitor: set by cancel and reset, read by run, and cleared by the
	 * read loop when it stops.
	 */
	private boolean cancelled;
	public boolean reportProgress;
	public boolean resumeEnabled;
	/**
	 * Kept as a field so the finally block in run can close whatever stream the loop opened.
	 */
	private FileOutputStream outputStream;
	private int retriesLeft;
	boolean enabled;

	public final synchronized void cancel() {
		cancelled = true;
	}

	/**
	 * Stops the running loop like cancel, and also zeroes the task's progress, operation and
	 * status.
	 */
	public final synchronized void reset() {
		cancelled = true; 
		task.setProgress(0);
		task.setOperation(0);
		task.setStatus(0);
	}
	
	public DownloadWorker(Context context, AppDownloadManager manager, BaseDownloadTask task, boolean progressEnabled)
	{
		// run decrements this before testing it, so 3 allows three requests. The first two
		// rejected replies take it to 2 and 1 with a retry each, and the third takes it to 0 and
		// calls reportError.
		retriesLeft = 3;
		cancelled = false;
		reportProgress = false;
		resumeEnabled = false;
		enabled = true;
		this.context = context;
		this.task = task;
		this.reportProgress = progressEnabled;
		// Resume ends up on for every worker built here, whatever was set above.
		resumeEnabled = true;
		this.manager = manager;
	}
	
	private AppDownloadManager manager;
	
	@SuppressWarnings("deprecation")
	private static void releaseWakeLock(PowerManager.WakeLock wakeLock)
	{
		// The lock is null when newWakeLock threw, and isHeld skips a lock that was never
		// acquired.
		if (null != wakeLock && wakeLock.isHeld()) wakeLock.release();
	}
	
	private void reportError()
	{
		// Every caught exception in run reports through here with code 1; the free-space check
		// uses code 0 instead.
		manager.handleFailure((DownloadTask)task, 1);
	}

	public final BaseDownloadTask getTask()
	{
		return task;
	}
	
	@SuppressWarnings("deprecation")
	public void run(){
		// Statuses 3 and 8 need no network, so the task goes straight to startInstall.
		if (task.getStatus() == 3 ||
				task.getStatus() == 8) {
			manager.startInstall((DownloadTask)task);
			return;
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(task.getUrl());
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = null;
		HttpResponse httpResponse = null;
		
		try{
			// The partial lock keeps the CPU running with the screen off until finally releases
			// it.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.acquire();
			File file = new File(task.getDirectory(), task.getFileName());

			long downloadedSize = 0;

			if(file.exists())
			{
				downloadedSize = file.length();
				
				task.setDownloadedSize(downloadedSize);
				
				// An empty file or disabled resume starts over; otherwise the request asks for
				// bytes from the current length, e.g. 1048576 bytes on disk gives bytes=1048576-.
				if(!this.resumeEnabled || 0 == downloadedSize)
				{
					file.delete();
				}else
				{
					httpGet.addHeader("Range", "bytes=" + downloadedSize + "-");
				}
			}

			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			// A stalled connect or read ends after 20 s and surfaces as SocketTimeoutException
			// below.
			HttpConnectionParams.setConnectionTimeout(httpParams,20000);
			HttpConnectionParams.setSoTimeout(httpParams,20000);
			HttpConnectionParams.setSocketBufferSize(httpParams,8192);
			HttpClientParams.setRedirecting(httpParams, true);
			
			httpResponse = httpClient.execute(httpGet);
			synchronized(this)
			{
				// paused while the request was on its way: the task keeps the paused state
				if(cancelled)
				{
					return;
				}
			}
			boolean supported = false;
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Accepts 200 through 206, so both a full body and a partial one go on.
			if(statusCode >= HttpStatus.SC_OK && statusCode <= HttpStatus.SC_PARTIAL_CONTENT)
			{
				supported = true;
			}
			if(!supported)
			{
				Log.d(TAG, "requeset not accepted, statusCode: "+statusCode);

				if (file.exists()) {
					file.delete();
				}
				
				// The partial file is gone, so the retry requests from byte 0; the nested run
				// takes its own wake lock and opens its own stream.
				if (--retriesLeft >0) 
				{
					run();
					return;
				}
				
				this.reportError();
				return;
			}

			// the server ignored the range and sends the whole file: it is written from the start
			if(statusCode == HttpStatus.SC_OK && downloadedSize > 0)
			{
				file.delete();
				downloadedSize = 0;
				task.setDownloadedSize(0);
			}

			long totalSize = 0;
			Header contentLengthHeader = httpResponse.getFirstHeader("Content-Length");
			if(contentLengthHeader != null)
			{
				try
				{
					// For a 206 reply Content-Length counts only the remaining bytes, so the
					// on-disk part is added back: 1 MB kept plus 4 MB sent gives 5 MB. A missing
					// or unparsable header leaves totalSize at 0.
					totalSize = Long.parseLong(contentLengthHeader.getValue()) + downloadedSize;
					task.setTotalSize(totalSize);
				}catch(NumberFormatException e)
				{
					Log.e(TAG, e.getMessage());
				}
			}
			
			// A fresh download notifies markStarted only in state 2; a resumed one is put in
			// status 2 and reported through markResumed.
			if(0 == downloadedSize)
			{
				if (task.getState() == 2) manager.markStarted((DownloadTask)task);
			}else
			{
				task.setStatus(2);
				manager.markResumed((DownloadTask)task);	
			}

			int availableSpace = DeviceUtils.getAvailableSpaceMb(task.getDirectory());

			// need the file size in MB plus 10 MB free
			if(availableSpace <  10 + ((int) (task.getTotalSize() >>> 20)))
			{
				// The shift floors bytes to whole MB, so a 52,428,800-byte file needs 60 MB free.
				// The test reads task.getTotalSize(), which is not updated here when no header
				// came.
				if (this.task.getState() == 2) this.manager.handleFailure((DownloadTask)this.task, 0);
				return;
			}
			
			InputStream inputStream = httpResponse.getEntity().getContent();
			byte[] buffer = new byte[4096];

			long startTime = System.currentTimeMillis();
			double elapsedTime = 0;
			while(true)
			{
				synchronized(this)
				{
					if(cancelled)
					{
						cancelled = false;
						return ;
					}
				}

				// Blocks up to the 20 s socket timeout; -1 means the body is complete.
				int bytesRead = inputStream.read(buffer);
				
				// Opened on the first pass, in append mode on both branches, so resumed bytes
				// follow those already on disk.
				if(null == outputStream) {
					// Files under getFilesDir go through openFileOutput, which takes only the file
					// name and writes into that directory.
					if (file.getAbsolutePath().startsWith(context.getFilesDir().getAbsolutePath())){
						// 下载文件到内置存储
						outputStream = context.openFileOutput(task.getFileName(), Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
					} else {
						outputStream = new FileOutputStream(file, true);
					}
				}
						
				// The stream is closed and nulled before markCompleted and startInstall, so
				// finally has nothing left to close.
				if(-1 == bytesRead)
				{
					outputStream.flush();
					outputStream.close();
					outputStream = null;
					this.manager.markCompleted((DownloadTask)this.task);
					this.manager.startInstall((DownloadTask)this.task);
					break;
				}
				
				outputStream.write(buffer, 0, bytesRead);
				downloadedSize += bytesRead;
				
				task.setDownloadedSize(downloadedSize);
				
				// without a length from the server no share can be reported
				if(reportProgress && totalSize > 0)
				{
					elapsedTime = (System.currentTimeMillis() - startTime) / 1000.0D;
					// Long arithmetic runs before the assignment, giving whole percents: 3,000,000
					// of 10,000,000 bytes gives 30.
					double progress = 100 * downloadedSize / totalSize;
					
					if(task.getProgress() != progress)
					{
						// Broadcasts only when the percent changed and more than a second has
						// passed since the last one, which limits updates to about one per second.
						if(elapsedTime > 1)
						{
							startTime = System.currentTimeMillis();
							task.setProgress(progress);
							this.manager.broadcastTask((DownloadTask)this.task);
						}
					}
				}
			}
		}catch(NullPointerException e)
		{
			reportError();
			Log.d(TAG, "NullPointerException: " + e.getMessage());
		}catch(ClientProtocolException e){
			reportError();
		}catch(IllegalArgumentException e)
		{
			reportError();
			Log.d(TAG, "IllegalArgumentException: " + e.getMessage());
		}catch(SocketTimeoutException e)
		{
			reportError();
			Log.d(TAG, "SocketTimeoutException: " + e.getMessage());
		}catch(SocketException e)
		{
			reportError();
			Log.d(TAG, "SocketException: " + e.getMessage());
		}catch(IOException e)
		{
			reportError();
			Log.d(TAG, "IOException: " + e.getMessage());
		}catch(Exception e)
		{
			reportError();
			Log.d(TAG, "Exception: " + e.getMessage());
		}
		finally
		{			
			// Runs on completion, cancel and failure alike; aborting the request releases its
			// connection.
			releaseWakeLock(wakeLock);
			httpGet.abort();
			// a failed or paused download leaves no file open
			try
			{
				if(null != outputStream) outputStream.close();
			}catch(IOException e)
			{
			}
			outputStream = null;
		}
	}
}
