/*
 * Robolectric tests for the single-picture screen, opened directly with an intent that names one
 * picture's path. The first test checks that the picture is shown. It then checks that the edit
 * button starts the editor with the same path, that send hands the file to a chooser as
 * ACTION_SEND, and that confirming delete removes the file and finishes the screen. The second
 * test taps the picture twice while the media scan is held back, and expects an ACTION_VIEW whose
 * data is the file at the path that was scanned.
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

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.internal.os.BackgroundThread;
import com.norderio.screenshot.MediaScanStandIn;
import com.norderio.screenshot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Nothing in the app starts this screen: it is opened with an intent carrying intent_extra_pic_path. */
@RunWith(RobolectricTestRunner.class)
public class GallayViewSpecActivityTest {
	File pic;
	GallayViewSpecActivity spec;

	@Before
	public void open() throws Exception {
		// A 30-wide picture in the save folder; the width identifies it in the view.
		pic = picture(saveDir(RuntimeEnvironment.getApplication()), "a.png", 30, System.currentTimeMillis());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GallayViewSpecActivity.class)
				.putExtra("intent_extra_pic_path", pic.getPath());
		spec = Robolectric.buildActivity(GallayViewSpecActivity.class, intent).setup().get();
	}

	@Test
	public void onePictureIsShownEditedSentAndDeleted() throws Exception {
		// The picture is already shown right after setup, with no waiting for the loader.
		assertEquals(30, shownWidth((ImageView) spec.findViewById(R.id.edit_pic_view)));

		spec.findViewById(R.id.edit_pic_btn_edit).performClick();
		Intent edit = shadowOf(spec).getNextStartedActivity();
		assertEquals(EditPicActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(pic.getPath(), edit.getStringExtra("intent_extra_edit_pic_path"));

		spec.findViewById(R.id.edit_pic_btn_send).performClick();
		// The chooser carries the ACTION_SEND in its EXTRA_INTENT, with the file as EXTRA_STREAM.
		Intent send = shadowOf(spec).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(pic), send.getParcelableExtra(Intent.EXTRA_STREAM));

		spec.findViewById(R.id.edit_pic_btn_delete).performClick();
		// As on the delete screen, negative_btn is the button that deletes.
		ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
		assertFalse(pic.exists());
		assertTrue(spec.isFinishing());
	}

	@Test
	public void aTapOnThePictureOpensItInTheSystemViewer() throws Exception {
		// MediaScanStandIn is registered under MediaStore's authority, and the scan records the
		// path it was given in MediaScanStandIn.scanned.
		Robolectric.setupContentProvider(MediaScanStandIn.class, MediaStore.AUTHORITY);
		// tapped twice while the first scan still waits on the scanner thread
		ShadowLooper scanThread = shadowOf(BackgroundThread.get().getLooper());
		// Pausing the background looper keeps the first scan from running, so the second tap
		// arrives while it is still queued.
		scanThread.pause();
		spec.findViewById(R.id.edit_pic_view).performClick();
		spec.findViewById(R.id.edit_pic_view).performClick();
		scanThread.unPause();
		// An array holds the result because the lambda can only capture effectively final locals;
		// waitFor polls until an activity is started.
		Intent[] view = new Intent[1];
		waitFor(() -> (view[0] = shadowOf(spec).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The scanned path is the canonical form of the picture's path.
		assertEquals(pic.getCanonicalPath(), MediaScanStandIn.scanned);
		assertEquals(Uri.fromFile(new File(MediaScanStandIn.scanned)), view[0].getData());
	}
}
