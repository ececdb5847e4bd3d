package com.norderio.screenshot.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.norderio.screenshot.util.DialogActivity;
import com.norderio.screenshot.util.StorageUtil;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * The download tests' device and server: the stub server up, storage mounted with free space,
 * the download singletons of an earlier test cleared; the download service run from the intents
 * the app sent it (Robolectric only records startService), and a bounded wait for the app's threads.
 */
public final class DownloadsTestKit {
	private static AppDownloadService service;
	private static HttpServer own;
	/** every activity the app asked to start, in order */
	public static final List<Intent> started = new ArrayList<Intent>();

	public static Application device() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(StorageUtil.getStorageDir(app), 100000, 50000, 50000);
		clear(AppDownloadManager.class, "instance");
		clear(DownloadDao.class, "instance");
		service = null;
		started.clear();
		DialogActivity.running = false;
		if (own != null) {
			own.stop(0);
			own = null;
		}
		return app;
	}

	/**
	 * A server of the test's own on 127.0.0.1, for answers the stub server does not give (it keeps
	 * ranges and lengths, and answers at once); the url of its root. The next test stops it.
	 */
	public static String ownServer(HttpHandler handler) throws IOException {
		own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		own.createContext("/", handler);
		own.setExecutor(Executors.newCachedThreadPool());
		own.start();
		return "http://127.0.0.1:" + own.getAddress().getPort();
	}

	/** The system ends the download service, as on stopService; the next intent to it creates it again. */
	public static void destroyService() {
		service.onDestroy();
		service = null;
	}

	static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Hands the intents sent to the download service to it, and notes the activities started. */
	public static void serve() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null
					&& AppDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(AppDownloadService.class, intent).create().get();
				}
				service.onStartCommand(intent, 0, 1);
			}
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(intent);
		}
	}

	/** Serves the download service until the condition holds, for at most 15 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		serve();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			serve();
		}
	}

	public static Intent lastStarted() {
		serve();
		return started.get(started.size() - 1);
	}

	/** The activity the app asked to start last with this class, or null. */
	public static Intent startedOf(Class<?> type) {
		for (int i = started.size() - 1; i >= 0; i--) {
			Intent intent = started.get(i);
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** The installer intent the app sent last for an apk named so, or null. */
	public static Intent installerFor(String apkName) {
		for (int i = started.size() - 1; i >= 0; i--) {
			Intent intent = started.get(i);
			if (Intent.ACTION_VIEW.equals(intent.getAction())
					&& "application/vnd.android.package-archive".equals(intent.getType())
					&& intent.getData().getPath().endsWith("/" + apkName)) {
				return intent;
			}
		}
		return null;
	}

	/** The device has the app installed, with a launcher activity. */
	public static void installApp(String packageName) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Clicks the view and opens the activity that the click asked for, as the system would. */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> type) throws Exception {
		from.findViewById(viewId).performClick();
		serve();
		Intent intent = startedOf(type);
		assertNotNull(type.getSimpleName() + " not started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
