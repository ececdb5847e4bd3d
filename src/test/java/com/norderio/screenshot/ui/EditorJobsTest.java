/*
 * Checks each job of the picture editor on a 592x700 picture that EditorHarness draws for the run:
 * a red top-left quarter, a white top-right one, and blue and yellow 4 px stripes below. The
 * editor opens through the capture broadcast or the gallery intent, and touches are given in
 * picture pixels. Results are read from the view's bitmap or from the saved JPEG that the last
 * toast names, within a tolerance for JPEG loss.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.ui.EditorHarness.H;
import static com.norderio.screenshot.ui.EditorHarness.STRIPE_A;
import static com.norderio.screenshot.ui.EditorHarness.STRIPE_B;
import static com.norderio.screenshot.ui.EditorHarness.W;
import static com.norderio.screenshot.ui.EditorHarness.assertNear;
import static com.norderio.screenshot.ui.EditorHarness.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norderio.screenshot.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** One test per job of the editor, each on a picture made for the run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
	/**
	 * A new harness per test also clears the editor manager's singleton.
	 */
	private EditorHarness h;

	@Before
	public void setUp() throws Exception {
		h = new EditorHarness();
	}

	private int visibility(int id) {
		return h.activity.findViewById(id).getVisibility();
	}

	@Test
	public void loadFromCaptureShowsThePictureInCropMode() throws Exception {
		// The capture path opens the editor in crop mode.
		h.openFromCapture(h.picture(".cache"));
		Bitmap shown = h.view.getBitmap();
		assertEquals(W, shown.getWidth());
		assertEquals(H, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(10, 10));
		// The view shows the very bitmap it holds.
		assertSame(shown, ((BitmapDrawable) h.view.getDrawable()).getBitmap());
		assertTrue(h.activity.findViewById(R.id.edit_pic_btn_clip).isSelected());
		assertEquals(View.VISIBLE, visibility(R.id.edit_pic_tips_tv));
	}

	@Test
	public void cropKeepsTheDraggedRectangle() throws Exception {
		h.openFromCapture(h.picture(".cache"));
		// Makes the crop box x 250 to 330, y 300 to 400.
		h.drag(250, 300, 330, 400);
		// the bottom-left corner past the bottom edge, and to 4 px from the left one
		h.drag(250, 400, 4, 760);
		h.click(R.id.edit_pic_btn_clip);
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		// x 4 to 330 gives 326 wide; y runs from 300 to the bottom edge at 700, where the drag to
		// 760 stops, giving 400 high.
		assertEquals(326, out.getWidth());
		assertEquals(400, out.getHeight());
		// (5,5) is picture (9,305), red; (321,5) is (325,305), white; (229,395) is (233,695),
		// stripe 233 / 4 = 58, even, so STRIPE_A.
		assertNear(Color.RED, out.getPixel(5, 5));
		assertNear(Color.WHITE, out.getPixel(321, 5));
		assertNear(STRIPE_A, out.getPixel(229, 395));
	}

	@Test
	public void textIsTypedColouredAndMerged() throws Exception {
		h.openFromGallery(h.picture("text.png"));
		h.click(R.id.edit_pic_btn_edit);
		assertEquals(View.VISIBLE, visibility(R.id.edit_pic_tools_word_color));
		// A tap in the top-left quarter opens the word panel.
		h.tap(296, 152);
		assertEquals(View.VISIBLE, visibility(R.id.edit_pic_tools_word));
		((EditText) h.activity.findViewById(R.id.edit_word_editview)).setText("Hi");
		h.click(R.id.edit_word_ok);
		h.click(R.id.edit_word_color_black);
		// the box, dragged into the white quarter
		h.drag(80, 152, 360, 152);
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		int dark = 0, grey = 0;
		// Scans the white quarter from x 300, 4 px past the red seam, counting pixels near black
		// and pixels near 0xeeeeee that are not pure white.
		for (int y = 0; y < H / 2; y++) {
			for (int x = W / 2 + 4; x < W; x++) {
				dark += near(out.getPixel(x, y), Color.BLACK) ? 1 : 0;
				grey += near(out.getPixel(x, y), 0xffeeeeee) && out.getPixel(x, y) != Color.WHITE ? 1 : 0;
			}
		}
		assertTrue(dark > 100);
		assertTrue(grey > 1000);
	}

	@Test
	public void penLineAndRectangleAreMerged() throws Exception {
		h.openFromGallery(h.picture("pen.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.click(R.id.edit_pen_black_line);
		h.drag(320, 40, 560, 40);
		// The line is in the view's bitmap before any save.
		assertNear(Color.BLACK, h.view.getBitmap().getPixel(440, 40));
		// A tap leaves a black dot.
		h.tap(440, 200);
		h.click(R.id.edit_pic_tools_small_btn);
		h.click(R.id.edit_pen_blue_rec);
		// A blue rectangle from (360,80) to (520,140): its left edge at x 360 is blue, and its
		// inside at (440,110) stays white.
		h.drag(360, 80, 520, 140);
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		assertNear(Color.BLACK, out.getPixel(440, 40));
		assertNear(Color.BLACK, out.getPixel(440, 200));
		assertNear(Color.BLUE, out.getPixel(360, 110));
		assertNear(Color.WHITE, out.getPixel(440, 110));
	}

	@Test
	public void mosaicPixelatesTheStroke() throws Exception {
		h.openFromGallery(h.picture("mosaic.png"));
		h.click(R.id.edit_pic_btn_macic);
		h.click(R.id.pen_size_xl);
		// The stroke runs along y 520 in the striped half.
		h.drag(40, 520, 560, 520);
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		// one colour along a 25 px block, 17 px off the stroke's middle: the largest brush reaches it
		for (int x = 101; x < 124; x++) {
			assertNear(out.getPixel(101, 503), out.getPixel(x, 503));
		}
		// 130 px below the stroke the stripes are intact: x 1 is in stripe 0 (A), x 5 in stripe 1
		// (B).
		assertNear(STRIPE_A, out.getPixel(1, 650));
		assertNear(STRIPE_B, out.getPixel(5, 650));
	}

	@Test
	public void rotateRightTurnsThePicture() throws Exception {
		h.openFromCapture(h.picture(".cache"));
		h.click(R.id.action_bar_spin);
		h.click(R.id.spin_right);
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		// Turned right, output (x,y) comes from picture (y, 699 - x): (680,20) is picture (20,19),
		// red, and (20,22) is picture (22,679), stripe 5, STRIPE_B.
		assertEquals(H, out.getWidth());
		assertEquals(W, out.getHeight());
		assertNear(Color.RED, out.getPixel(H - 20, 20));
		assertNear(STRIPE_B, out.getPixel(20, 22));
	}

	@Test
	public void undoAndRedoStepThroughTheCacheFiles() throws Exception {
		h.openFromGallery(h.picture("undo.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.click(R.id.edit_pen_black_line);
		h.drag(320, 40, 560, 40);
		h.drag(320, 120, 560, 120);
		h.click(R.id.edit_pic_undo_btn);
		// Undo removes only the second line; redo brings it back.
		assertNear(Color.WHITE, h.view.getBitmap().getPixel(440, 120));
		assertTrue(h.activity.findViewById(R.id.edit_pic_redo_btn).isEnabled());
		h.click(R.id.edit_pic_redo_btn);
		assertNear(Color.BLACK, h.view.getBitmap().getPixel(440, 120));
		h.click(R.id.edit_pic_undo_btn);
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		// After the last undo, only the first line is saved.
		assertNear(Color.BLACK, out.getPixel(440, 40));
		assertNear(Color.WHITE, out.getPixel(440, 120));
	}

	@Test
	public void saveWritesAKcJpegScansItAndNamesIt() throws Exception {
		h.openFromGallery(h.picture("save.png"));
		h.click(R.id.edit_pic_btn_pen);
		// No colour is chosen; the test expects the pen's default, red.
		h.drag(320, 40, 560, 40);
		h.click(R.id.edit_ok);
		String path = h.savedPath();
		// kc, 17 digits and .jpg, in the save folder, announced to the media scanner by its file
		// URI.
		assertTrue(path, new File(path).getName().matches("kc\\d{17}\\.jpg"));
		assertEquals(h.dir, new File(path).getParent() + "/");
		boolean scanned = false;
		for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
			scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
					&& Uri.fromFile(new File(path)).equals(i.getData());
		}
		assertTrue(scanned);
		assertNear(Color.RED, h.saved().getPixel(440, 40));
		assertTrue(h.activity.isFinishing());
	}

	@Test
	public void shareWritesThePictureAndOpensTheSharePanel() throws Exception {
		h.openFromGallery(h.picture("share.png"));
		h.click(R.id.edit_pic_btn_clip);
		// An 80x100 crop left pending; share writes it without OK being pressed.
		h.drag(250, 300, 330, 400);
		h.click(R.id.action_bar_share);
		assertTrue(shadowOf(h.app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, visibility(R.id.edit_pic_bg_gray));
		// the pending crop is in the shared file
		Bitmap shared = BitmapFactory.decodeFile(h.dir + h.pictures()[0]);
		assertEquals(80, shared.getWidth());
		assertEquals(100, shared.getHeight());
	}

	@Test
	public void leaveWithEditsAsksAndSaveKeepsThem() throws Exception {
		h.openFromGallery(h.picture("leave.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.click(R.id.edit_pen_black_line);
		h.drag(320, 40, 560, 40);
		h.click(R.id.edit_pic_tools_small_btn);
		h.click(R.id.edit_pen_blue_rec);
		h.drag(360, 80, 520, 140);
		// Leaving with edits shows a dialog whose negative button saves and finishes.
		h.click(R.id.back_area);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.negative_btn).performClick();
		Bitmap out = h.saved();
		assertNear(Color.BLACK, out.getPixel(440, 40));
		assertNear(Color.BLUE, out.getPixel(360, 110));
		assertTrue(h.activity.isFinishing());
	}

	@Test
	public void toolPanelCollapsesToTheSmallButton() throws Exception {
		h.openFromGallery(h.picture("panel.png"));
		h.click(R.id.edit_pic_btn_pen);
		assertEquals(View.VISIBLE, visibility(R.id.edit_pic_tools_pen_setting));
		h.click(R.id.edit_pic_tools_small_btn);
		// Lets the collapse animation end before checking.
		h.settle();
		assertEquals(View.GONE, visibility(R.id.edit_pic_tools_pen_setting));
		// Collapsed, the small button shows the current tool's drawable, the red line.
		assertEquals(R.drawable.edit_pic_color_select_red_line, shadowOf(
				((ImageView) h.activity.findViewById(R.id.edit_pic_tools_small_btn)).getDrawable()).getCreatedFromResId());
		h.click(R.id.edit_pic_tools_small_btn);
		assertEquals(View.VISIBLE, visibility(R.id.edit_pic_tools_pen_setting));
	}

	@Test
	public void aNewPictureReachesTheRunningEditor() throws Exception {
		h.openFromCapture(h.picture(".cache"));
		h.click(R.id.action_bar_spin);
		// Turns the first picture left before the second one arrives.
		h.click(R.id.spin_left);
		String second = h.picture("second.png");
		h.app.sendBroadcast(new Intent("action.screenshot.editpic").putExtra("intent_extra_edit_pic_path", second));
		EditorHarness.idle();
		// The running activity receives the new editor intent instead of a new activity being
		// built.
		h.controller.newIntent(h.nextEditorIntent());
		h.draw();
		assertEquals(W, h.view.getBitmap().getWidth());
		assertEquals(Color.RED, h.view.getBitmap().getPixel(10, 10));
		// the picture it replaced was saved first, turned left
		Bitmap old = BitmapFactory.decodeFile(h.dir + h.pictures()[0]);
		// Turned left, output (x,y) comes from picture (591 - y, x): 700 wide, (20,572) is picture
		// (19,20), red, and (20,20) is (571,20), white.
		assertEquals(H, old.getWidth());
		assertNear(Color.RED, old.getPixel(20, W - 20));
		assertNear(Color.WHITE, old.getPixel(20, 20));
	}
}
