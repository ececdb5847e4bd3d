package com.norderio.screenshot.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.graphic.EditManager;
import com.norderio.screenshot.engine.graphic.EditPicView;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The editor tests' shared part: a picture made for the run, the editor opened with the intents the
 * app builds, touches in picture pixels, and a draw after each step (the tools place themselves on
 * the screen when they are drawn).
 */
final class EditorHarness {
	/** The picture: 592x700, shown at half its size in the 296x350 room the editor has here. */
	static final int W = 592, H = 700;
	static final int STRIPE_A = Color.BLUE, STRIPE_B = Color.YELLOW;
	final Application app = RuntimeEnvironment.getApplication();
	final String dir;
	ActivityController<EditPicActivity> controller;
	EditPicActivity activity;
	EditPicView view;

	EditorHarness() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// one manager for the whole JVM: a fresh one per test, as at a first start
		Field field = EditManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		dir = PrefsUtil.getSavePath(app);
	}

	/** Top-left quarter red, top-right white, bottom half blue and yellow stripes 4 px wide. */
	String picture(String name) throws Exception {
		int[] pixels = new int[W * H];
		for (int i = 0; i < pixels.length; i++) {
			int x = i % W, y = i / W;
			pixels[i] = y >= H / 2 ? (x / 4 % 2 == 0 ? STRIPE_A : STRIPE_B) : x < W / 2 ? Color.RED : Color.WHITE;
		}
		String path = dir + name;
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	/** The capture broadcast (ScreenShotReceiver): the editor opens from a screenshot. */
	EditPicActivity openFromCapture(String path) {
		app.sendBroadcast(new Intent("action.screenshot.editpic").putExtra("intent_extra_edit_pic_path", path));
		idle();
		return open(nextEditorIntent());
	}

	/** The intent the gallery's pager builds (ImageDetailsActivity, edit button). */
	EditPicActivity openFromGallery(String path) {
		return open(new Intent(app, EditPicActivity.class).putExtra("intent_extra_edit_pic_path", path)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	EditPicActivity open(Intent intent) {
		controller = Robolectric.buildActivity(EditPicActivity.class, intent).setup();
		activity = controller.get();
		view = (EditPicView) activity.findViewById(R.id.edit_pic_view);
		draw();
		return activity;
	}

	Intent nextEditorIntent() {
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedActivity();
			assertNotNull("the editor was not started", intent);
		} while (!EditPicActivity.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets animations run to their end. */
	void settle() {
		draw();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		draw();
	}

	void draw() {
		idle();
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		draw();
	}

	/** View x (or y) of a picture x (or y): 12 px padding, half size. */
	static float sx(float x) {
		return 12 + x / 2;
	}

	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, sx(x), sx(y), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		draw();
	}

	/** A finger from one picture point to another, in steps of 10 picture pixels. */
	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		int steps = (int) Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The saved pictures (kc….jpg) in the save folder. */
	String[] pictures() {
		return new java.io.File(dir).list((d, name) -> name.startsWith("kc"));
	}

	/** The file the last toast names ("Saved as PATH"). */
	String savedPath() {
		Matcher m = Pattern.compile("(/\\S+\\.jpg)").matcher(String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertNotNull("no toast names a file", m.find() ? m.group(1) : null);
		return m.group(1);
	}

	Bitmap saved() {
		Bitmap b = BitmapFactory.decodeFile(savedPath());
		assertNotNull(b);
		return b;
	}

	/** Same colour, give or take JPEG's loss. */
	static void assertNear(int expected, int color) {
		assertTrue(Integer.toHexString(color) + " is not " + Integer.toHexString(expected), near(color, expected));
	}

	static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 60
				&& Math.abs(Color.green(color) - Color.green(expected)) < 60
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 60;
	}
}
