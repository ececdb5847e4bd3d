package com.norderio.screenshot.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.graphic.EditPicView;
import com.norderio.screenshot.floatwindow.FloatWindowManager;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test rig of the capture tests: clears the capture singletons a former test left, sets the device's
 * part (mounted storage, another app in front), and runs the app's ScreenShotService the way Android
 * does: one instance that every startService of it reaches.
 */
public final class CaptureRig {

	public static final String FRONT_PACKAGE = "com.example.front";

	public final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<ScreenShotService> controller;
	private int startId;
	/** the app's starts of its other services, in order */
	public final List<Intent> otherServices = new ArrayList<Intent>();

	public CaptureRig() throws Exception {
		// static fields back to their first values (ShakeManager.shakeType, the only int, is 1)
		for (Class<?> c : new Class<?>[] { ScreenShotManager.class, ScreenMethodManager.class, ShakeManager.class,
				ScreenShotService.class, FloatWindowManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? Boolean.FALSE : f.getType() == int.class ? 1 : null);
				}
			}
		}
		FloatWindowManager.trailPath = new Path();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(FRONT_PACKAGE, FRONT_PACKAGE + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		PackageInfo info = new PackageInfo();
		info.packageName = FRONT_PACKAGE;
		info.versionName = "2.5";
		shadowOf(app.getPackageManager()).installPackage(info);
		StubServer.start();
	}

	/**
	 * Hands every service start the app asked for since the last call to its service, as Android
	 * does (ScreenShotService: one instance, created by the first); returns the last intent that
	 * reached ScreenShotService, or null.
	 */
	public Intent followServices() {
		Intent intent;
		Intent last = null;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null
					&& ScreenShotService.class.getName().equals(intent.getComponent().getClassName())) {
				if (controller == null) {
					controller = Robolectric.buildService(ScreenShotService.class, intent).create();
				}
				controller.withIntent(intent).startCommand(0, ++startId);
				last = intent;
			} else {
				otherServices.add(intent);
			}
		}
		idle();
		return last;
	}

	/** a startService of the app's own (the intent a notification, a screen or a receiver builds) */
	public Intent deliver(Intent intent) {
		app.startService(intent);
		return followServices();
	}

	/** the launcher, its first page the settings page */
	public MainActivity openLauncher() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** the editor opened with the intent the app built; fails unless it shows a picture */
	public EditPicActivity openEditor(Intent intent) {
		assertEquals(EditPicActivity.class.getName(), intent.getComponent().getClassName());
		EditPicActivity editor = Robolectric.buildActivity(EditPicActivity.class, intent).setup().get();
		assertFalse(editor.isFinishing());
		assertNotNull(((EditPicView) editor.findViewById(R.id.edit_pic_view)).getBitmap());
		return editor;
	}

	/** waits for a capture's editor and opens it: on the PNG the stand-in screencap wrote */
	public Intent awaitCaptureEditor() throws InterruptedException {
		Intent intent = awaitActivity();
		Bitmap png = BitmapFactory.decodeFile(intent.getStringExtra("intent_extra_edit_pic_path"));
		assertEquals(480, png.getWidth());
		assertEquals(800, png.getHeight());
		openEditor(intent);
		return intent;
	}

	/** what the display shows from now on (the stand-in screencap dumps it): 480x800 of one colour; 0: its plain picture */
	public static void showOnDisplay(int color) throws Exception {
		File display = new File(System.getenv("SCREENCAP_DISPLAY"));
		display.delete();
		if (color != 0) {
			Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.eraseColor(color);
			FileOutputStream out = new FileOutputStream(display);
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** a click on a settings switch: it toggles after its thumb's animation */
	public void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** idles the main looper until the condition holds (the app's worker threads are real) */
	public void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("not within 20 s");
	}

	/** waits for the next activity the app starts */
	public Intent awaitActivity() throws InterruptedException {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** one of FloatWindowManager's windows (smallWindow, menuView, shotAnimView, drawView), or null */
	public static View window(String name) throws Exception {
		Field f = FloatWindowManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return (View) f.get(null);
	}
}
