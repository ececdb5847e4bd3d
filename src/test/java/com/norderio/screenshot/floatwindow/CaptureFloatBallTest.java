/*
 * Drives the floating ball with synthetic touches on the "smallWindow" view, idles the rig, then
 * checks what the app started and which windows are left showing. A short tap swaps the ball for a
 * menu window whose buttons start a service or an activity. A closed loop or a three-sided stroke
 * starts the clip service, and the clip path's bounds must match the clipped picture the editor
 * receives. A nearly straight stroke only moves the ball. The rig is made anew for each test, and
 * the after-hook puts the display content back to 0 so a colour set by one test does not reach the
 * next.
 */
package com.norderio.screenshot.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.CaptureRig;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.ui.GallayActivity;
import com.norderio.screenshot.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFloatBallTest {

	/**
	 * Every test reads its started services and activities from this rig's app.
	 */
	private CaptureRig rig;
	/**
	 * Event clock for the touches, advanced 20 ms before each event so every event is later than
	 * the last; it starts at 0 because JUnit builds a new instance for each test.
	 */
	private long time;

	@Before
	public void setUp() throws Exception {
		rig = new CaptureRig();
		rig.followServices();
	}

	private static View window(String name) throws Exception {
		return CaptureRig.window(name);
	}

	/**
	 * Every event has down time 0 and meta state 0; only the event time moves.
	 */
	private void touch(View view, int action, float x, float y) {
		time += 20;
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	/** a stroke with the ball through the given points, 8 px a step */
	private void stroke(float[]... corners) throws Exception {
		View ball = window("smallWindow");
		touch(ball, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1]);
		for (int i = 1; i < corners.length; i++) {
			float[] a = corners[i - 1], b = corners[i];
			// Steps of at most 8 px along the longer axis, truncated: (60,140) to (260,140) gives
			// 200 / 8 = 25 moves. Corners closer than 8 px give 0 steps, so that segment sends no
			// move.
			int n = (int) (Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])) / 8);
			for (int s = 1; s <= n; s++) {
				// At s == n the point is exactly corner b, so each segment ends on its corner.
				touch(ball, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * s / n, a[1] + (b[1] - a[1]) * s / n);
			}
		}
		float[] end = corners[corners.length - 1];
		touch(ball, MotionEvent.ACTION_UP, end[0], end[1]);
		// Lets the ball handle the UP before the caller asserts.
		rig.idle();
	}

	private View tapBallForMenu() throws Exception {
		View ball = window("smallWindow");
		touch(ball, MotionEvent.ACTION_DOWN, 300, 50);
		// The up lands 2 px right and 1 px down, which the test expects the ball to take as a tap:
		// the ball window goes and the menu window comes.
		touch(ball, MotionEvent.ACTION_UP, 302, 51);
		rig.idle();
		assertNull(window("smallWindow"));
		return window("menuView");
	}

	@Test
	public void ballMenuButtonsSendTheirActions() throws Exception {
		tapBallForMenu().findViewById(R.id.floatview_btn_clip).performClick();
		assertNull(window("menuView"));
		assertNotNull(window("smallWindow"));
		// getNextStartedService takes the intent off the queue, so each later assert reads only
		// what was started after it.
		assertEquals("action.screenshot.do", shadowOf(rig.app).getNextStartedService().getAction());

		tapBallForMenu().findViewById(R.id.floatview_btn_capture).performClick();
		assertEquals("action.capture.do", shadowOf(rig.app).getNextStartedService().getAction());

		tapBallForMenu().findViewById(R.id.floatview_btn_view).performClick();
		assertEquals(GallayActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());

		tapBallForMenu().findViewById(R.id.floatview_btn_icon).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());

		// no task listed, as a newer Android answers an app without one: the main screen opens
		shadowOf((ActivityManager) rig.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		tapBallForMenu().findViewById(R.id.floatview_btn_icon).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Runs even when a test fails after switching the display to green.
	 */
	@After
	public void plainDisplay() throws Exception {
		CaptureRig.showOnDisplay(0);
	}

	@Test
	public void loopDrawnWithTheBallOpensTheEditorClippedWithTheSharePanel() throws Exception {
		// 67 points 6 degrees apart on a circle of radius 100 around (160,240), from 0 to 396
		// degrees, so the stroke overlaps its start by 36 degrees; each chord is about 10.5 px, so
		// stroke sends at most one move per point.
		float[][] loop = new float[67][];
		for (int i = 0; i < loop.length; i++) {
			double a = Math.toRadians(i * 6);
			loop[i] = new float[] { (float) (160 + 100 * Math.cos(a)), (float) (240 + 100 * Math.sin(a)) };
		}
		stroke(loop);
		// The service intent asks for the clip: its "extra.screenshot.do" is 1.
		Intent clip = rig.followServices();
		assertEquals(1, clip.getIntExtra("extra.screenshot.do", 0));
		RectF bounds = new RectF();
		// Exact bounds of the clip path held by the application object; truncated to ints, they
		// are the size the clipped picture must have.
		EasyScreenShotApplication.getInstance().getClipPath().computeBounds(bounds, true);
		int w = (int) bounds.width(), h = (int) bounds.height();

		Intent editor = rig.awaitActivity();
		assertEquals(1, editor.getIntExtra("extra.screenshot.do", 0));
		ActivityController<EditPicActivity> controller = Robolectric.buildActivity(EditPicActivity.class, editor).setup();
		// Only this first run gives the editor window focus, and only this run checks the share
		// popup.
		controller.windowFocusChanged(true);
		Bitmap clipped = BitmapFactory.decodeFile(editor.getStringExtra("intent_extra_edit_pic_path"));
		assertEquals(w, clipped.getWidth());
		assertEquals(h, clipped.getHeight());
		// outside the loop: the clip's background; inside: the stand-in screencap's colour
		assertEquals(0x31, clipped.getPixel(2, 2) & 0xff, 8);
		// The low byte is the blue channel; the delta form of assertEquals allows 8 either way.
		assertEquals(0xb4, clipped.getPixel(w / 2, h / 2) & 0xff, 8);
		assertTrue(shadowOf(rig.app).getLatestPopupWindow().isShowing());

		// the screen changes; a second loop clips the new screen, not the last capture
		rig.await(FloatWindowManager::isFloatShowing);
		CaptureRig.showOnDisplay(Color.GREEN);
		stroke(loop);
		rig.followServices();
		editor = rig.awaitActivity();
		Robolectric.buildActivity(EditPicActivity.class, editor).setup();
		clipped = BitmapFactory.decodeFile(editor.getStringExtra("intent_extra_edit_pic_path"));
		assertEquals(0x31, clipped.getPixel(2, 2) & 0xff, 8);
		assertEquals(0xff, Color.green(clipped.getPixel(w / 2, h / 2)), 8);
	}

	@Test
	public void openRectangleClipsAndAStraightStrokeOnlyMovesTheBall() throws Exception {
		// three sides, ending in a corner that is the leftmost and lowest point
		stroke(new float[] { 60, 140 }, new float[] { 260, 140 }, new float[] { 260, 340 }, new float[] { 60, 340 });
		// Three 200 px sides, not closed, still start the clip.
		assertEquals(1, shadowOf(rig.app).getNextStartedService().getIntExtra("extra.screenshot.do", 0));
		// The same path going 80 px back up the left side also clips.
		stroke(new float[] { 60, 140 }, new float[] { 260, 140 }, new float[] { 260, 340 }, new float[] { 60, 340 },
				new float[] { 60, 260 });
		assertEquals(1, shadowOf(rig.app).getNextStartedService().getIntExtra("extra.screenshot.do", 0));
		// 280 px across with a 10 px rise: no service starts, no drawing window is left, and the
		// ball's icon shows.
		stroke(new float[] { 20, 400 }, new float[] { 300, 410 });
		assertNull(shadowOf(rig.app).getNextStartedService());
		assertNull(window("drawView"));
		assertEquals(View.VISIBLE, window("smallWindow").findViewById(R.id.floatview_icon).getVisibility());
	}
}
