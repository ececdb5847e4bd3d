package com.norderio.screenshot.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.ApkInstaller;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.FileUtils;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads op lists into tasks, queues their downloads for AppDownloadService and tells the added
 * handlers of every change (message 999 with the task).
 *
 * Task status: 0 not downloaded, 1 queued, 2 downloading, 3 handed to the installer, 5 paused,
 * 6 failed, 7 downloaded, 8 downloaded but not installed, 9 installed, 10 waiting.
 * The operation holds the step the screens show: 1 waiting for a worker, 2 install asked for.
 */
public final class AppDownloadManager {

	private static AppDownloadManager instance;

	private final Context context;
	private final DownloadDao dao;
	private final ArrayList handlers = new ArrayList();
	/** every task started in this process, by url */
	private final LinkedHashMap tasks = new LinkedHashMap();
	/** the last worker of each url */
	private final HashMap workers = new HashMap();
	/** workers not handed to the service's pool yet */
	private final ArrayList pending = new ArrayList();

	private AppDownloadManager(Context context) {
		this.context = context.getApplicationContext();
		dao = DownloadDao.getInstance(this.context);
	}

	public static synchronized AppDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppDownloadManager(context);
		}
		return instance;
	}

	public static void launchApp(String packageName) {
		ApkInstaller.openApp(instance.context, packageName);
	}

	public final String getIconDir() {
		return new File(context.getCacheDir(), "icons").getAbsolutePath();
	}

	/** external storage's Download folder, else the app's files folder */
	public final String getDownloadDir() {
		if (StorageUtil.isExternalStorageMounted()) {
			return StorageUtil.getStorageDir(context);
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/** a change of the task's status is handed on to the added handlers */
	public final void checkInstalledState(DownloadTask task) {
		int status = task.getStatus();
		if (ApkInstaller.isAppInstalled(context, task.getPackageName())) {
			task.setStatus(9);
		} else if (task.getStatus() == 9 || task.getStatus() == 3) {
			// removed, or the installer was left: offer the install again
			task.setStatus(0);
			task.setOperation(0);
		}
		if (task.getStatus() != status) {
			broadcastTask(task);
		}
	}

	public final void checkTaskStates(ArrayList items) {
		for (int i = 0; i < items.size(); i++) {
			checkInstalledState((DownloadTask) items.get(i));
		}
	}

	public final synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public final synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public final void broadcastTask(DownloadTask task) {
		Object[] targets;
		synchronized (this) {
			targets = handlers.toArray();
		}
		for (int i = 0; i < targets.length; i++) {
			Handler handler = (Handler) targets[i];
			handler.sendMessage(handler.obtainMessage(999, task));
		}
	}

	/**
	 * queues the download; progress: whether the worker reports progress while it runs. A url whose
	 * worker still waits or downloads (status 1 or 2) is not queued again.
	 */
	public final synchronized void startTask(DownloadTask task, boolean progress) {
		DownloadWorker last = (DownloadWorker) workers.get(task.getUrl());
		if (last != null && (last.getTask().getStatus() == 1 || last.getTask().getStatus() == 2)) {
			return;
		}
		if (FileUtil.isEmpty(task.getDirectory())) {
			task.setDirectory(getDownloadDir());
		}
		DownloadWorker worker = new DownloadWorker(context, this, task, progress);
		tasks.put(task.getUrl(), task);
		workers.put(task.getUrl(), worker);
		pending.add(worker);
		task.setStatus(1);
		task.setOperation(1);
		save(task);
		broadcastTask(task);
		sendToService(new Intent("intent.action.appdownload.addapp"));
	}

	public final synchronized DownloadWorker findWorker(DownloadTask task) {
		return (DownloadWorker) workers.get(task.getUrl());
	}

	/** pauses the worker's download; a later startTask resumes it from the saved part */
	public final void stopTask(DownloadWorker worker) {
		if (worker == null) {
			return;
		}
		worker.cancel();
		synchronized (this) {
			pending.remove(worker);
		}
		DownloadTask task = (DownloadTask) worker.getTask();
		task.setStatus(5);
		task.setOperation(0);
		changed(task);
	}

	public final ArrayList loadTasksFromFile(String path, boolean checkInstalled) {
		return parseTasks(FileUtils.readFileToString(new File(path)), checkInstalled);
	}

	public final ArrayList loadTasksFromUrl(String url, boolean checkInstalled) {
		return parseTasks(FileUtils.fetchUrlContent(url), checkInstalled);
	}

	/**
	 * An op list is a JSON array of apps, each with docid, sname, packagename, description, icon
	 * and downloadurl. A url already started keeps its task, so the screens show its progress.
	 * Null when the list holds no app.
	 */
	private ArrayList parseTasks(String json, boolean checkInstalled) {
		ArrayList list = new ArrayList();
		if (FileUtil.isBlank(json)) {
			return null;
		}
		try {
			JSONArray apps = new JSONArray(json.trim());
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				String url = app.getString("downloadurl");
				DownloadTask task;
				synchronized (this) {
					task = (DownloadTask) tasks.get(url);
				}
				if (task == null) {
					task = new DownloadTask(app.getString("docid"), app.getString("sname"),
							app.getString("packagename"), app.getString("description"), app.getString("icon"));
					task.setUrl(url);
					task.setDirectory(getDownloadDir());
					task.advanceState();
				}
				if (checkInstalled) {
					checkInstalledState(task);
				}
				list.add(task);
			}
		} catch (JSONException e) {
			LogUtil.e("AppDownloadManager", "op list: " + e.getMessage());
		}
		return list.isEmpty() ? null : list;
	}

	/** counts the tasks for the service's notification; remainingCount holds those not ended */
	public final synchronized void refreshCounts() {
		int total = 0, done = 0, canceled = 0, skipped = 0, remaining = 0;
		for (Object o : tasks.values()) {
			total++;
			switch (((DownloadTask) o).getStatus()) {
				case 3:
				case 7:
				case 8:
					done++;
					break;
				case 9:
					skipped++;
					break;
				case 0:
				case 5:
					canceled++;
					break;
				default:
					remaining++;
					break;
			}
		}
		AppDownloadService.totalCount = total;
		AppDownloadService.doneCount = done;
		AppDownloadService.canceledCount = canceled;
		AppDownloadService.skippedCount = skipped;
		AppDownloadService.remainingCount = remaining;
	}

	public final synchronized void executeTasks(ExecutorService executor) {
		for (int i = 0; i < pending.size(); i++) {
			executor.execute((Runnable) pending.get(i));
		}
		pending.clear();
	}

	/** queues the failed downloads again, e.g. when the network is back */
	public final synchronized void resumeTasks() {
		Object[] all = tasks.values().toArray();
		for (int i = 0; i < all.length; i++) {
			DownloadTask task = (DownloadTask) all[i];
			if (task.getStatus() == 6) {
				DownloadWorker last = (DownloadWorker) workers.get(task.getUrl());
				startTask(task, last == null || last.reportProgress);
			}
		}
	}

	/** reason 0: no room on the storage, else a network or server error */
	public final void handleFailure(DownloadTask task, int reason) {
		task.setStatus(6);
		task.setOperation(0);
		sendToService(new Intent("intent.action.showtoast").putExtra("intent.showtoast.msg",
				context.getString(reason == 0 ? R.string.download_error_space : R.string.download_error_network)));
		changed(task);
	}

	/** the download starts from the first byte */
	public final void markStarted(DownloadTask task) {
		task.setStatus(2);
		markResumed(task);
	}

	/** the download runs on (status 2) */
	public final void markResumed(DownloadTask task) {
		task.setOperation(0);
		changed(task);
	}

	/** the whole file is saved */
	public final void markCompleted(DownloadTask task) {
		task.setStatus(7);
		task.setProgress(100);
		task.setOperation(0);
		save(task);
	}

	/** hands the saved file to the installer */
	public final void startInstall(DownloadTask task) {
		task.setStatus(3);
		task.setOperation(2);
		ApkInstaller.install(context, new File(task.getDirectory(), task.getFileName()));
		changed(task);
	}

	private void changed(DownloadTask task) {
		save(task);
		broadcastTask(task);
		sendToService(new Intent("intent.action.appdownload.checktask"));
	}

	private void save(DownloadTask task) {
		if (dao.updateTask(task) == 0) {
			dao.insertTask(task);
		}
	}

	private void sendToService(Intent intent) {
		intent.setClass(context, AppDownloadService.class);
		context.startService(intent);
	}
}
