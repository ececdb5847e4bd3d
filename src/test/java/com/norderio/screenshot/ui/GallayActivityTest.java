/*
 * Robolectric tests for the gallery grid. The first test opens the grid from the tools page and
 * checks that pictures are listed newest first by modification time, with dot files left out. It
 * then checks what the grid's item, delete and back buttons start. The second test steps storage
 * and folder contents through pause and resume, and checks the empty-state text and the delete
 * button's visibility at each step. GallayTestPictures supplies the save folder and the pictures,
 * and waits for the image loader's threads.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.ui.GallayTestPictures.picture;
import static com.norderio.screenshot.ui.GallayTestPictures.saveDir;
import static com.norderio.screenshot.ui.GallayTestPictures.shownWidth;
import static com.norderio.screenshot.ui.GallayTestPictures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderio.screenshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * Each test prepares the save folder through saveDir and builds its activities directly.
 */
@RunWith(RobolectricTestRunner.class)
public class GallayActivityTest {
	@Test
	public void toolsPageOpensTheGridNewestFirstAndItsButtonsLeadOn() throws Exception {
		File dir = saveDir(RuntimeEnvironment.getApplication());
		// The time is rounded down to whole seconds, so the modification times set below are kept
		// exactly even where a file system stores only seconds.
		long now = System.currentTimeMillis() / 1000 * 1000;
		// The pictures are made in neither name nor time order, so only sorting by modification
		// time gives the asserted order; their widths of 30, 50 and 40 tell them apart on screen.
		File old = picture(dir, "a.png", 30, now - 20000);
		File newest = picture(dir, "b.png", 50, now);
		File mid = picture(dir, "c.png", 40, now - 10000);
		// The dot file must stay out of the grid, which is why it shows three children, not four.
		new File(dir, ".cache").createNewFile();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pending main-thread work runs before the tools button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.subactivity_tools_btn_edit).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(GallayActivity.class.getName(), open.getComponent().getClassName());

		GallayActivity gallery = Robolectric.buildActivity(GallayActivity.class, open).setup().get();
		assertEquals(Arrays.asList(newest.getPath(), mid.getPath(), old.getPath()), gallery.picPaths);
		final GridView grid = (GridView) gallery.findViewById(R.id.gallay_gridview);
		assertEquals(3, grid.getChildCount());
		// The loader fills the thumbnails on other threads; the widths 50 first and 30 last
		// confirm the newest-first order in the images themselves.
		waitFor(() -> shownWidth((ImageView) grid.getChildAt(0).findViewById(R.id.gallay_gridview_item)) == 50
				&& shownWidth((ImageView) grid.getChildAt(2).findViewById(R.id.gallay_gridview_item)) == 30);

		// Position 1 is the middle picture, so the pager gets the whole list and starts at index
		// 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent pager = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(gallery.picPaths, pager.getStringArrayListExtra("intent_extra_pic_arraylist"));
		assertEquals(1, pager.getIntExtra("intent_extra_pic_index", -1));

		gallery.findViewById(R.id.delete_pic_btn_id).performClick();
		assertEquals(GallayDeletePicActivity.class.getName(),
				shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		gallery.findViewById(R.id.back_area).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void emptyStatesHideTheDeleteButtonUntilPicturesAreBack() throws Exception {
		File dir = saveDir(RuntimeEnvironment.getApplication());
		// Storage is unmounted before setup, so the first load shows the no-storage text.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<GallayActivity> controller = Robolectric.buildActivity(GallayActivity.class).setup();
		GallayActivity gallery = controller.get();
		TextView tips = (TextView) gallery.findViewById(R.id.gallay_no_pic_text);
		View deleteBtn = gallery.findViewById(R.id.delete_pic_btn_id);
		assertEquals(gallery.getString(R.string.gallay_pic_text_no_storage), tips.getText().toString());
		assertEquals(View.GONE, deleteBtn.getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A mounted folder holding only a dot file counts as having no pictures.
		new File(dir, ".cache").createNewFile();
		// Pause then resume reloads the folder, and the texts and visibilities below follow its
		// new state.
		controller.pause().resume();
		assertEquals(gallery.getString(R.string.gallay_pic_text_no_pic), tips.getText().toString());
		assertEquals(View.GONE, gallery.findViewById(R.id.gallay_gridview).getVisibility());
		assertEquals(View.GONE, deleteBtn.getVisibility());

		picture(dir, "a.png", 30, System.currentTimeMillis());
		// With one real picture the grid returns and the delete button shows again.
		controller.pause().resume();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallay_gridview).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.gallay_gridview_nopic).getVisibility());
		assertEquals(View.VISIBLE, deleteBtn.getVisibility());
	}
}
