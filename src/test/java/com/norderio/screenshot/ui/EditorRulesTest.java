/*
 * Robolectric tests, run with native graphics so bitmap pixels are real, drive the picture editor
 * through EditorHarness. Each test opens a picture, either from a gallery path, from a capture, or
 * cut out by the float ball's loop. It then clicks tool buttons and drags or taps on the view.
 * Finally it checks the shown bitmap, the file written on OK or share, toasts, dialogs and started
 * intents. setUp builds a new harness before every test. The tests that end the activity poll
 * ScreenShotService.shotLocked with bounded sleeps, because it is cleared off the test thread.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.ui.EditorHarness.H;
import static com.norderio.screenshot.ui.EditorHarness.STRIPE_A;
import static com.norderio.screenshot.ui.EditorHarness.STRIPE_B;
import static com.norderio.screenshot.ui.EditorHarness.W;
import static com.norderio.screenshot.ui.EditorHarness.assertNear;
import static com.norderio.screenshot.ui.EditorHarness.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.ScreenShotManager;
import com.norderio.screenshot.engine.ScreenShotService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches the editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
	/**
	 * Rebuilt in setUp, so each test drives its own harness and activity.
	 */
	private EditorHarness h;

	@Before
	public void setUp() throws Exception {
		h = new EditorHarness();
	}

	@Test
	public void clipAndShareClipsToTheBallsPathAndOpensTheSharePanel() throws Exception {
		// Clearing the static singleton makes getInstance below build a new manager for h.app,
		// instead of reusing one left by an earlier test.
		Field field = ScreenShotManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		// the float ball's loop, as FloatWindowSmallView hands it over
		Path loop = new Path();
		// A triangle whose bounds run from 100 to 300 in x and 100 to 400 in y, which gives the
		// 200 by 300 picture asserted below.
		loop.moveTo(100, 100);
		loop.lineTo(300, 100);
		loop.lineTo(100, 400);
		loop.close();
		EasyScreenShotApplication.getInstance().setClipPath(loop);
		// The capture started here sends the editor intent that nextEditorIntent picks up.
		ScreenShotManager.getInstance(h.app).doScreenShot(h.app, 1);
		Intent intent = h.nextEditorIntent();
		h.open(intent);
		h.controller.windowFocusChanged(true);
		Bitmap shown = h.view.getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(300, shown.getHeight());
		// In the cropped picture the triangle runs from (0,0) to (200,0) to (0,300), so (190,290)
		// lies outside its long side and (10,10) lies inside.
		assertEquals(0xff313131, shown.getPixel(190, 290));
		assertEquals(0xff3c78b4, shown.getPixel(10, 10));
		// The file named in the intent already holds the 200-wide crop, so the cut is on disk as
		// well as on screen.
		assertEquals(200, BitmapFactory.decodeFile(intent.getStringExtra("intent_extra_edit_pic_path")).getWidth());
		assertFalse(h.activity.findViewById(R.id.edit_pic_btn_clip).isSelected());
		// After the clip the crop tab is no longer selected and the share panel popup is open.
		assertTrue(shadowOf(h.app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void levelModeTurnsTheCaptureUpsideDown() throws Exception {
		// Level mode is set before the capture is opened, so it applies to that capture.
		EasyScreenShotApplication.getInstance().getScreenModeSettings().setLevelMode(true);
		h.openFromCapture(h.picture(".cache"));
		// The pixel checked near the bottom-right corner is red.
		assertNear(Color.RED, h.view.getBitmap().getPixel(W - 10, H - 10));
	}

	@Test
	public void withoutStorageTheEditorSaysSoClosesAndLeavesCapturesUnlocked() throws Exception {
		String path = h.picture("a.png");
		// The picture is written first and storage is unmounted afterwards, so the file exists but
		// the editor finds no storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		h.openFromGallery(path);
		assertEquals(h.app.getString(R.string.tips_no_sdcard), ShadowToast.getTextOfLatestToast());
		assertTrue(h.activity.isFinishing());
		h.controller.pause().stop().destroy();
		// This waits at most 500 times 10 ms, about 5 s, for the lock to clear before the assert.
		for (int i = 0; i < 500 && ScreenShotService.shotLocked; i++) {
			Thread.sleep(10);
		}
		assertFalse(ScreenShotService.shotLocked);
	}

	@Test
	public void onePenStrokeIsOneUndoStep() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.drag(320, 40, 560, 40);
		// Switching tools between the stroke and the undo checks that the stroke stays one history
		// entry across a tool change.
		h.click(R.id.edit_pic_btn_macic);
		h.click(R.id.edit_pic_undo_btn);
		assertNear(Color.WHITE, h.view.getBitmap().getPixel(440, 40));
		// A single undo removed the whole stroke and emptied the history.
		assertFalse(h.activity.findViewById(R.id.edit_pic_undo_btn).isEnabled());
	}

	@Test
	public void aTurnIsAnUndoStepAndIsSaved() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.action_bar_spin);
		h.click(R.id.spin_right);
		h.click(R.id.edit_pic_undo_btn);
		// Undoing the right turn restores the unturned width W.
		assertEquals(W, h.view.getBitmap().getWidth());
		h.click(R.id.spin_left);
		h.click(R.id.edit_ok);
		// The saved width is H after spin_left, so the turn swapped width and height and was
		// written on OK.
		assertEquals(H, h.saved().getWidth());
	}

	@Test
	public void undoAfterMosaicThenShareRunsOutWithoutFailing() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_macic);
		h.drag(40, 520, 560, 520);
		// The share in the middle of the history must not break the undo and redo that follow.
		h.click(R.id.action_bar_share);
		h.click(R.id.edit_pic_undo_btn);
		// a yellow stripe under the stroke, which the mosaic turned blue
		assertNear(STRIPE_B, h.view.getBitmap().getPixel(109, 520));
		h.click(R.id.edit_pic_redo_btn);
		assertNear(STRIPE_A, h.view.getBitmap().getPixel(109, 520));
		h.click(R.id.edit_pic_undo_btn);
		// Two more undos go past the start of the history, and the undo button ends disabled
		// without a failure.
		h.click(R.id.edit_pic_undo_btn);
		assertFalse(h.activity.findViewById(R.id.edit_pic_undo_btn).isEnabled());
	}

	@Test
	public void theCropTabTappedAgainLeavesCrop() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_clip);
		// A second tap on the already selected crop tab turns crop mode off.
		h.click(R.id.edit_pic_btn_clip);
		assertFalse(h.activity.findViewById(R.id.edit_pic_btn_clip).isSelected());
		// a drag now crops nothing: the shared picture is whole
		h.drag(250, 300, 330, 400);
		h.click(R.id.action_bar_share);
		// The shared picture is the first file pictures() lists, and it keeps the full width W.
		assertEquals(W, BitmapFactory.decodeFile(h.dir + h.pictures()[0]).getWidth());
	}

	@Test
	public void aNewPictureStartsAFreshHistory() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.drag(320, 40, 560, 40);
		h.drag(320, 120, 560, 120);
		// A 100 by 50 picture, so its width shows which picture the view holds after the undo.
		FileOutputStream out = new FileOutputStream(h.dir + "small.png");
		Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		h.controller.newIntent(new Intent(h.app, EditPicActivity.class).putExtra("intent_extra_edit_pic_path", h.dir + "small.png"));
		h.draw();
		assertFalse(h.activity.findViewById(R.id.edit_pic_undo_btn).isEnabled());
		// Undo is clicked even though it is disabled, and the width stays 100: no entry from the
		// earlier picture's two strokes is left.
		h.click(R.id.edit_pic_undo_btn);
		assertEquals(100, h.view.getBitmap().getWidth());
	}

	@Test
	public void withoutEditsDoneSavesNothingAndBackLeavesWithoutAsking() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		// Without edits, OK neither finishes the activity nor writes a picture.
		h.click(R.id.edit_ok);
		assertFalse(h.activity.isFinishing());
		assertEquals(0, h.pictures().length);
		h.click(R.id.back_area);
		// Back with nothing changed leaves at once, with no confirm dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(h.activity.isFinishing());
	}

	@Test
	public void discardLeavesWithoutWriting() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.drag(320, 40, 560, 40);
		// With a stroke pending, back asks first, and positive_btn in that dialog leaves without
		// writing.
		h.activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertTrue(h.activity.isFinishing());
		assertEquals(0, h.pictures().length);
	}

	@Test
	public void withoutNetworkShareHandsTheFileToTheSystemChooser() throws Exception {
		// A null active network makes share go to the system chooser instead of the share panel.
		shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.action_bar_share);
		Intent chooser = shadowOf(h.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chooser wraps an ACTION_SEND whose stream is the file share wrote into h.dir.
		assertEquals(Uri.fromFile(new File(h.dir, h.pictures()[0])), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void undoTakesBackAMosaicStrokeThroughTheToolsOwnHistory() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_macic);
		h.drag(40, 520, 560, 520);
		h.click(R.id.edit_pic_undo_btn);
		// OK still saves, because the undo left the mosaic stroke out of the picture.
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		assertNear(STRIPE_A, out.getPixel(97, 520));
		// Columns 97 and 101 lie on either side of a stripe border, and both keep their original
		// stripe colours.
		assertNear(STRIPE_B, out.getPixel(101, 520));
	}

	@Test
	public void tooLongATextIsRefused() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_edit);
		// Tapping at (296, 152) with the text tool opens the text box.
		h.tap(296, 152);
		((EditText) h.activity.findViewById(R.id.edit_word_editview)).setText(
				"a text far too long to fit on the picture at any of the sizes the tool tries");
		h.click(R.id.edit_word_ok);
		assertEquals(h.app.getString(R.string.edit_text_too_many), ShadowToast.getTextOfLatestToast());
		// The refused text leaves the word tool panel open, so the text can be corrected.
		assertEquals(View.VISIBLE, h.activity.findViewById(R.id.edit_pic_tools_word).getVisibility());
	}

	@Test
	public void closingClearsTheCacheFilesButKeepsThePictures() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.drag(320, 40, 560, 40);
		h.click(R.id.edit_ok);
		// After the save, files starting with a dot exist in h.dir, so the later check that none
		// remain has something to prove.
		assertTrue(new File(h.dir).list((d, name) -> name.startsWith(".")).length > 0);
		h.controller.pause().stop().destroy();
		// The wait is bounded at 10 s of wall time.
		long end = System.currentTimeMillis() + 10000;
		// onDestroy locks captures; the cleaning thread unlocks them when it is done
		while (ScreenShotService.shotLocked && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(ScreenShotService.shotLocked);
		assertEquals(0, new File(h.dir).list((d, name) -> name.startsWith(".")).length);
		// Only the dot-prefixed files go; the saved picture stays.
		assertEquals(1, h.pictures().length);
	}

	@Test
	public void undoInTheMosaicToolPastItsStrokeKeepsTheEarlierPicture() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_pen);
		h.click(R.id.edit_pen_black_line);
		h.drag(320, 40, 560, 40);
		h.click(R.id.edit_pic_btn_macic);
		h.drag(40, 520, 560, 520);
		// the stroke, then the pen's line: the mosaic tool starts over on the picture without both
		h.click(R.id.edit_pic_undo_btn);
		h.click(R.id.edit_pic_undo_btn);
		h.click(R.id.edit_ok);
		Bitmap out = h.saved();
		// The pen's line at y = 40 is gone as well as the mosaic, so the second undo reached back
		// past the mosaic tool's own stroke.
		assertNear(Color.WHITE, out.getPixel(440, 40));
		assertNear(STRIPE_B, out.getPixel(101, 520));
	}

	@Test
	public void aPictureArrivingDuringACropHasNothingPending() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		h.click(R.id.edit_pic_btn_clip);
		h.drag(250, 300, 330, 400);
		// The new picture arrives while a crop drag is pending.
		h.controller.newIntent(new Intent(h.app, EditPicActivity.class).putExtra("intent_extra_edit_pic_path", h.picture("b.png")));
		h.draw();
		// the mosaic tool, untouched: OK has no work of it (or of the crop) to merge
		h.click(R.id.edit_pic_btn_macic);
		h.click(R.id.edit_ok);
		assertFalse(h.activity.isFinishing());
		// OK on the new picture writes nothing and does not finish, so the pending crop did not
		// carry over.
		assertEquals(0, h.pictures().length);
	}

	@Test
	public void aCropUnderOnePixelKeepsOnePixel() throws Exception {
		FileOutputStream out = new FileOutputStream(h.dir + "tiny.png");
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		h.openFromGallery(h.dir + "tiny.png");
		h.click(R.id.edit_pic_btn_clip);
		// the 20 screen px the crop starts with are less than a pixel of this picture
		h.tap(100, 100);
		h.click(R.id.edit_ok);
		Bitmap cropped = h.saved();
		// A crop size below one pixel is rounded up to 1 by 1, not down to an empty bitmap.
		assertEquals(1, cropped.getWidth());
		assertEquals(1, cropped.getHeight());
	}

	/** Left, right, top and bottom of the black text in the picture's top half. */
	private static int[] blackText(Bitmap out) {
		// The bounds start inverted (left W, right -1, top H, bottom -1), so the first black pixel
		// sets all four; with no black pixel, right stays -1.
		int[] e = {W, -1, H, -1};
		// Only rows above H / 2 are scanned, so any black in the bottom half is ignored.
		for (int y = 0; y < H / 2; y++) {
			for (int x = 0; x < W; x++) {
				// near allows a small colour tolerance, so anti-aliased dark pixels also count as
				// text.
				if (near(out.getPixel(x, y), Color.BLACK)) {
					e[0] = Math.min(e[0], x);
					e[1] = Math.max(e[1], x);
					e[2] = Math.min(e[2], y);
					e[3] = Math.max(e[3], y);
				}
			}
		}
		return e;
	}

	/**
	 * The tap point (296, 152) also becomes the box's position, which the drags in the tests below
	 * start from.
	 */
	private void placeBlackHi() {
		h.click(R.id.edit_pic_btn_edit);
		h.tap(296, 152);
		((EditText) h.activity.findViewById(R.id.edit_word_editview)).setText("Hi");
		h.click(R.id.edit_word_ok);
		// Black is picked after the text is placed, so it recolours the text that is already on
		// the picture.
		h.click(R.id.edit_word_color_black);
	}

	@Test
	public void aLongerTextInABoxMovedRightStaysInThePicture() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		placeBlackHi();
		// The box is dragged from where placeBlackHi put it to x = 580, near the right edge.
		h.drag(296, 152, 580, 152);
		// Tapping the moved box opens it for editing again.
		h.tap(W - 60, 152);
		((EditText) h.activity.findViewById(R.id.edit_word_editview)).setText("Hello you");
		h.click(R.id.edit_word_ok);
		h.click(R.id.edit_ok);
		int[] text = blackText(h.saved());
		// A right edge above 0 means black text was found at all, since blackText leaves -1
		// otherwise.
		assertTrue(text[1] > 0);
		// the box's padding is left after the text's end
		assertTrue(text[1] + " ", text[1] < W - 80);
	}

	@Test
	public void smallMovesOfTheResizeButtonGrowTheText() throws Exception {
		h.openFromGallery(h.picture("a.png"));
		placeBlackHi();
		// six moves of 2 screen px to the right on the button at the box's bottom-right corner
		for (int i = 0; i < 6; i++) {
			// Each drag starts where the last one ended (194, 198, 202 and so on), so the button
			// is followed through 24 px of harness coordinates in all.
			h.drag(194 + 4 * i, 215, 198 + 4 * i, 215);
		}
		h.click(R.id.edit_ok);
		int[] text = blackText(h.saved());
		// "Hi" is 45 px tall at the size it starts with
		assertTrue(text[3] - text[2] + " ", text[3] - text[2] > 50);
	}
}
