/*
 * Runs as a sticky background service that turns incoming start intents into numbered messages for
 * a handler on a low-priority background thread, while download work runs on a three-thread pool
 * driven by the shared AppDownloadManager. onCreate must run before onStartCommand or the
 * package-level helpers, because it builds the pool, scheduler, broadcast receiver and handler
 * they all use. updateNotification reads the static counters right after asking the scheduler to
 * refresh them, then either posts an ongoing progress notification under id 0 or, when nothing
 * remains, posts a dismissable summary and stops the service. onDestroy unregisters the receiver,
 * may cancel notification 0, and shuts the pool down.
 */
package com.norderio.screenshot.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.norderio.screenshot.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppDownloadService extends Service {

	/**
	 * Null until onCreate assigns it; onStartCommand posts every request here, so it depends on
	 * onCreate having run.
	 */
	public static Handler handler;
	/**
	 * Volatile so a read on any thread sees the latest write; updateNotification only reads these
	 * after scheduler.refreshCounts().
	 */
	public static volatile int totalCount = 0;
	public static volatile int doneCount = 0;
	public static volatile int canceledCount = 0;
	public static volatile int skippedCount = 0;
	public static volatile int remainingCount = 0;
	/**
	 * Static, so it outlives a single service instance; startDownloads swaps in a new pool once
	 * this one has terminated.
	 */
	private static ExecutorService executor;
	private HandlerThread handlerThread;

	private ServiceReceiver receiver = null;

	static AppDownloadManager scheduler;
	Notification notification;
	/**
	 * completed is set when an update finds no remaining tasks and cleared by clearCompleted or by
	 * a later progress update.
	 */
	volatile boolean notificationShown = false, completed = false;

	static void showToast(AppDownloadService service, String msg) {
		Toast.makeText(service, msg, Toast.LENGTH_LONG).show();
	}

	// Shows download progress while tasks remain, otherwise a completion notice and stops the service.
	static void updateNotification(AppDownloadService service) {
		// Refreshing first makes the branch below and the numbers in the text use current counts.
		scheduler.refreshCounts();
		if (remainingCount == 0) {
			service.completed = true;
			NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			if (service.notification == null) {
				service.notification = new Notification();
			}
			service.notification.icon = R.drawable.ic_launcher;
			service.notification.tickerText = service.getString(R.string.end_download);
			// Resetting flags drops the ongoing flag left by the progress branch, so the summary
			// can be dismissed, and auto-cancel removes it once tapped.
			service.notification.flags = 0;
			service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			String text = String.format(service.getResources().getString(R.string.completed_notification),
					doneCount, canceledCount, skippedCount);
			String title = service.getString(R.string.completed_notification_title);
			Intent intent = new Intent(service, AppDownloadService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
			service.notification.setLatestEventInfo(service, title, text, pendingIntent);
			manager.notify(0, service.notification);
			// With this false, the onDestroy that follows stopSelf does not cancel the summary
			// just posted under the same id.
			service.notificationShown = false;
			service.stopSelf();
		} else {
			service.completed = false;
			NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			if (service.notification == null) {
				service.notification = new Notification();
			}
			// The ongoing flag keeps the progress notice from being swiped away while downloads
			// remain.
			service.notification.flags |= Notification.FLAG_ONGOING_EVENT;
			service.notification.icon = R.drawable.ic_launcher;
			service.notification.tickerText = service.getString(R.string.start_download);
			RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.notification_view);
			// The bar's maximum is totalCount and its position doneCount; with 5 tasks and 2 done
			// it shows 40 percent.
			views.setProgressBar(R.id.progress_bar, totalCount, doneCount, false);
			views.setTextViewText(R.id.title,
					String.format(service.getString(R.string.downloading_notification), doneCount, totalCount));
			views.setImageViewResource(R.id.app_icon, R.drawable.ic_launcher);
			service.notification.contentView = views;
			Intent intent = new Intent(service, AppDownloadService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
			service.notification.contentIntent = pendingIntent;
			manager.notify(0, service.notification);
		}
	}

	static void clearCompleted(AppDownloadService service) {
		service.completed = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newFixedThreadPool(3);
		scheduler = AppDownloadManager.getInstance(getApplicationContext());
		// The guard keeps one receiver per service instance; onDestroy unregisters it.
		if (receiver == null) {
			receiver = new ServiceReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("action.dialog.cancel");
			filter.addAction("action.dialog.ok");
			registerReceiver(receiver, filter);
		}
		// Lowest priority keeps message handling from competing with the main thread.
		handlerThread = new HandlerThread("AppDownloadService", Process.THREAD_PRIORITY_LOWEST);
		handlerThread.start();
	    handler = new ServiceHandler(this, handlerThread.getLooper());
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (notificationShown) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		}
		// The pool takes no new work; running downloads end on its threads, without the main
		// thread waiting for them.
		executor.shutdown();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a sticky service with a null intent; that case and a missing action
		// both post message 1106.
		if(intent == null || intent.getAction() == null) {
			handler.sendEmptyMessage(1106);
		} else if (intent.getAction().equals("intent.action.appdownload.checktask")) {
			handler.sendEmptyMessage(1101);
			intent.setAction(null);
		} else if (intent.getAction().equals("intent.action.showtoast")) {
			final String msg = intent.getStringExtra("intent.showtoast.msg");
			// The toast text travels in the message's obj field to the handler thread.
			Message message = handler.obtainMessage(1104);
			message.obj = msg;
			handler.sendMessage(message);
			intent.setAction(null);
		} else if (intent.getAction().equals("intent.action.appdownload.addapp")) {
			handler.sendEmptyMessage(1107);
			intent.setAction(null);
		}
	    // Any other action posts nothing; START_STICKY asks the system to recreate the service if
	    // it is killed.
	    return START_STICKY;
	}
	
	/**
	 * Synchronized with dispatchTasks so neither queues onto a pool while this method is replacing
	 * it; a pool that is shut down but still running tasks is not terminated and is not replaced.
	 */
	final synchronized void startDownloads() {
		if (executor.isTerminated()) {
			executor = Executors.newFixedThreadPool(3);
		}
		scheduler.executeTasks(executor);
		scheduler.resumeTasks();
	}

	/**
	 * Unlike startDownloads, this neither replaces a terminated pool nor resumes tasks.
	 */
	final synchronized void dispatchTasks() {
		scheduler.executeTasks(executor);
	}
}
