/*
 * Robolectric tests for the multi-delete screen, opened the way the gallery's delete button opens
 * it. setUp makes three pictures and a dot file, then builds the gallery and, from the intent it
 * starts, the delete screen. Taps on grid items toggle their check boxes and the count on the
 * delete button. The choose-all button flips between choosing all and choosing none. In the
 * confirm dialog negative_btn deletes the chosen files and positive_btn keeps them. When no
 * pictures are left after a delete the screen finishes, and files removed while it is paused are
 * gone after it resumes.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.ui.GallayTestPictures.picture;
import static com.norderio.screenshot.ui.GallayTestPictures.saveDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.norderio.screenshot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GallayDeletePicActivityTest {
	/**
	 * The three pictures, shown newest first, so positions 0, 1 and 2 are newest, mid and old;
	 * cache is the dot file that must survive every delete.
	 */
	File old, mid, newest, cache;
	ActivityController<GallayActivity> gallery;
	ActivityController<GallayDeletePicActivity> opened;
	GallayDeletePicActivity screen;
	GridView grid;
	/**
	 * On this screen the button with id delete_pic_btn_id is the choose-all toggle.
	 */
	Button deleteBtn, chooseAllBtn;

	/** The multi-delete screen as the gallery's delete button opens it. */
	@Before
	public void openFromGallery() throws Exception {
		File dir = saveDir(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis() / 1000 * 1000;
		old = picture(dir, "a.png", 30, now - 20000);
		mid = picture(dir, "b.png", 40, now - 10000);
		newest = picture(dir, "c.png", 50, now);
		cache = new File(dir, ".cacheScale");
		cache.createNewFile();
		gallery = Robolectric.buildActivity(GallayActivity.class).setup();
		// The delete screen is built from the exact intent the gallery's button started.
		gallery.get().findViewById(R.id.delete_pic_btn_id).performClick();
		opened = Robolectric.buildActivity(GallayDeletePicActivity.class,
				shadowOf(gallery.get()).getNextStartedActivity()).setup();
		screen = opened.get();
		grid = (GridView) screen.findViewById(R.id.gallay_gridview);
		deleteBtn = (Button) screen.findViewById(R.id.gallay_delete_btn);
		chooseAllBtn = (Button) screen.findViewById(R.id.delete_pic_btn_id);
	}

	/**
	 * Pending main-thread work runs first; the position also serves as the row id.
	 */
	void tap(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * Opens the confirm dialog with the delete button and presses the dialog button with the given
	 * id.
	 */
	void confirm(int button) {
		deleteBtn.performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void chosenPicturesAreDeletedAndTheScreenClosesWhenNoneAreLeft() throws Exception {
		assertEquals("Delete(0)", deleteBtn.getText().toString());
		// Taps at 0 and 2 choose newest and old, leaving mid unchosen.
		tap(0);
		tap(2);
		assertEquals("Delete(2)", deleteBtn.getText().toString());
		assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.check_delete_box)).isChecked());

		// negative_btn confirms: the chosen files go, mid and the dot file stay, and the list and
		// the count shrink to match.
		confirm(R.id.negative_btn);
		assertFalse(newest.exists());
		assertFalse(old.exists());
		assertTrue(mid.exists() && cache.exists());
		assertEquals(Arrays.asList(mid.getPath()), screen.picPaths);
		assertEquals("Delete(0)", deleteBtn.getText().toString());
		assertFalse(screen.isFinishing());

		chooseAllBtn.performClick();
		assertEquals("Delete(1)", deleteBtn.getText().toString());
		confirm(R.id.negative_btn);
		assertFalse(mid.exists());
		// Deleting the last picture finishes the screen.
		assertTrue(screen.isFinishing());

		// Resuming the gallery shows its no-pictures text, so the deletes reached the folder it
		// reads.
		gallery.pause().resume();
		assertEquals(screen.getString(R.string.gallay_pic_text_no_pic),
				((TextView) gallery.get().findViewById(R.id.gallay_no_pic_text)).getText().toString());
	}

	@Test
	public void afterADeleteChooseAllStartsOverAndChoosesWhatIsLeft() throws Exception {
		chooseAllBtn.performClick();
		// After choose-all, tapping position 1 unchooses mid, so two are chosen.
		tap(1);
		assertEquals("Delete(2)", deleteBtn.getText().toString());
		confirm(R.id.negative_btn);
		assertTrue(mid.exists() && !old.exists() && !newest.exists());
		// After the delete the toggle is back on choose-all rather than choose-none.
		assertEquals(screen.getString(R.string.gallay_pic_title_choose_all), chooseAllBtn.getText().toString());
		chooseAllBtn.performClick();
		assertEquals("Delete(1)", deleteBtn.getText().toString());
		// Choosing all again chooses only the one picture left.
		assertEquals(Arrays.asList(true), screen.selectedFlags);
	}

	@Test
	public void nothingChosenAsksNothingAndCancelKeepsEveryFile() throws Exception {
		// With nothing chosen the delete button opens no dialog.
		deleteBtn.performClick();
		assertNull(ShadowDialog.getLatestDialog());

		tap(1);
		// A second tap on the same item unchooses it.
		tap(1);
		assertEquals("Delete(0)", deleteBtn.getText().toString());
		chooseAllBtn.performClick();
		assertEquals("Delete(3)", deleteBtn.getText().toString());
		// Once everything is chosen the toggle offers choose-none.
		assertEquals(screen.getString(R.string.gallay_pic_title_choose_no), chooseAllBtn.getText().toString());
		chooseAllBtn.performClick();
		assertEquals("Delete(0)", deleteBtn.getText().toString());
		assertEquals(Arrays.asList(false, false, false), screen.selectedFlags);

		tap(0);
		// positive_btn cancels: all three files stay and the one choice survives.
		confirm(R.id.positive_btn);
		assertTrue(old.exists() && mid.exists() && newest.exists());
		assertEquals("Delete(1)", deleteBtn.getText().toString());
		assertFalse(screen.isFinishing());

		// the pictures go while the screen is away: choose-all on the empty folder chooses none
		assertTrue(old.delete() && mid.delete() && newest.delete());
		// Resuming reloads the now empty folder, so choose-all finds nothing to choose.
		opened.pause().resume();
		chooseAllBtn.performClick();
		assertEquals("Delete(0)", deleteBtn.getText().toString());
	}
}
