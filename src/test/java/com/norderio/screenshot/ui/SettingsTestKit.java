package com.norderio.screenshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.engine.ScreenMethodManager;
import com.norderio.screenshot.engine.ShakeManager;
import com.norderio.screenshot.floatwindow.FloatWindowManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Area 8's shared test steps: the device before the start, the launcher, following the app's intents. */
final class SettingsTestKit {

	/** The stub server up, external storage mounted, and the singletons the settings use bound to this test's app. */
	static Application device() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clear(AppDownloadManager.class, "instance");
		clear(ScreenMethodManager.class, "instance");
		clear(ShakeManager.class, "instance");
		ShakeManager.setShakeType(1);
		clear(FloatWindowManager.class, "smallWindow", "menuView", "shotAnimView", "drawView", "windowManager");
		FloatWindowManager.suppressed = false;
		return RuntimeEnvironment.getApplication();
	}

	private static void clear(Class<?> type, String... names) throws Exception {
		for (String name : names) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Runs the main looper's due messages and those of the next 200 ms (SwitchButton's frames). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** the class of the activity the app last asked for */
	static String nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits at most 15 s for what another thread of the app brings to the main looper. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Starts the launcher as the home screen does and waits for its banners and its update check. */
	static ActivityController<MainActivity> startMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		final MainActivity main = controller.get();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.subactivity_setting_ad);
		await(() -> banners.getAdapter() != null && main.updateInfo != null);
		settle();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
		return controller;
	}

	/** Starts the activity the app last asked for, with that intent. */
	static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}
}
