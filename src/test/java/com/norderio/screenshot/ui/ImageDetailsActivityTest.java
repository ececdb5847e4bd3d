/*
 * Robolectric tests of the picture pager. Before each test three PNGs are written to the save
 * folder with widths 30, 40 and 50, from the oldest to the newest. Each test then opens the
 * gallery, taps one grid cell and starts the pager with the intent the gallery asked for. The
 * tests check the page title, which picture a page shows (told apart by width), the bars a tap
 * toggles, the edit and send intents, and what each button of the delete dialog does to the file
 * and the activity.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.ui.GallayTestPictures.picture;
import static com.norderio.screenshot.ui.GallayTestPictures.saveDir;
import static com.norderio.screenshot.ui.GallayTestPictures.shownWidth;
import static com.norderio.screenshot.ui.GallayTestPictures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderio.screenshot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailsActivityTest {
	/**
	 * The three pictures. Their distinct widths let a test tell from a page's ImageView which file
	 * the pager shows.
	 */
	File old, mid, newest;

	@Before
	public void pictures() throws Exception {
		File dir = saveDir(RuntimeEnvironment.getApplication());
		// Cut to whole seconds, so 1234567 ms becomes 1234000. With the pictures 10 s apart, their
		// order by time stays plain.
		long now = System.currentTimeMillis() / 1000 * 1000;
		old = picture(dir, "a.png", 30, now - 20000);
		mid = picture(dir, "b.png", 40, now - 10000);
		newest = picture(dir, "c.png", 50, now);
	}

	/** The pager as the gallery's tap on the grid's cell at index opens it. */
	ImageDetailsActivity openFromGallery(int index) {
		GallayActivity gallery = Robolectric.buildActivity(GallayActivity.class).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gallay_gridview);
		// The grid's position and id are both the index; the gallery only records the activity it
		// asks for.
		grid.performItemClick(grid.getChildAt(index), index, index);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		// Starting the pager with the gallery's own intent tests exactly what the tap passes on.
		return Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
	}

	/**
	 * Checks every page the pager holds, not only the current one, because the pager also keeps
	 * neighbouring pages as children.
	 */
	static boolean showsWidth(ViewPager pager, int width) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (shownWidth((ImageView) pager.getChildAt(i).findViewById(R.id.image)) == width) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pagerPagesThroughThePicturesThenEditsAndDeletesTheShownOne() throws Exception {
		// The grid lists the newest picture first, so cell 1 is the middle picture: title 2/3 and
		// width 40.
		final ImageDetailsActivity details = openFromGallery(1);
		TextView title = (TextView) details.findViewById(R.id.left_title_text);
		final ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
		assertEquals("2/3", title.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		// The picture may appear after the page is built, so waitFor repeats the check instead of
		// asserting once.
		waitFor(() -> showsWidth(pager, 40));

		pager.setCurrentItem(2);
		// Runs the main looper's pending page-change work that rewrites the title.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", title.getText().toString());
		// Page 2, the last of three, holds the oldest picture, 30 pixels wide.
		waitFor(() -> showsWidth(pager, 30));

		details.findViewById(R.id.edit_pic_btn_edit).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		assertEquals(EditPicActivity.class.getName(), edit.getComponent().getClassName());
		// Edit hands on the path of the picture shown now, not the one first tapped.
		assertEquals(old.getPath(), edit.getStringExtra("intent_extra_edit_pic_path"));

		details.findViewById(R.id.edit_pic_btn_delete).performClick();
		// In this dialog the negative button is the one that deletes.
		ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
		assertFalse(old.exists());
		assertTrue(mid.exists() && newest.exists());
		// Only the shown file is gone, and the pager closes itself.
		assertTrue(details.isFinishing());
	}

	@Test
	public void aTapShowsThenHidesTheBars() throws Exception {
		ImageDetailsActivity details = openFromGallery(0);
		View topBar = details.findViewById(R.id.float_view_layout);
		View editBar = details.findViewById(R.id.edit_pic);
		// The bars start hidden.
		assertEquals(View.GONE, topBar.getVisibility());
		ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
		View image = pager.getChildAt(0).findViewById(R.id.image);

		image.performClick();
		assertEquals(View.VISIBLE, topBar.getVisibility());
		assertEquals(View.VISIBLE, editBar.getVisibility());
		// A second of looper time passes, and the edit bar is still up, so the bars do not hide on
		// their own within it.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, editBar.getVisibility());

		image.performClick();
		// A second tap, then a second of looper time for the hiding to run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, topBar.getVisibility());
		assertEquals(View.GONE, editBar.getVisibility());
	}

	@Test
	public void offlineSendOpensTheSystemChooserAndCancelKeepsThePicture() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, which this test takes as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		ImageDetailsActivity details = openFromGallery(2);

		details.findViewById(R.id.edit_pic_btn_send).performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Cell 2 is the oldest picture, so the send carries its file Uri.
		assertEquals(Uri.fromFile(old), send.getParcelableExtra(Intent.EXTRA_STREAM));

		details.findViewById(R.id.edit_pic_btn_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The positive button cancels: the file stays, the dialog closes and the pager keeps
		// running.
		dialog.findViewById(R.id.positive_btn).performClick();
		assertTrue(old.exists());
		assertFalse(dialog.isShowing());
		assertFalse(details.isFinishing());
	}
}
