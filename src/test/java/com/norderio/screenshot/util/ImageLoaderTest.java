/*
 * Robolectric tests of ImageLoader, each built with a 10×10 placeholder bitmap and the download
 * manager's icon folder. The first test checks that a URL shows the placeholder at once, then the
 * fetched picture, and that the picture is cached on disk. The second reads the loader's static
 * cache by reflection to catch the moment a decode is done but not yet delivered. It then rebinds
 * the view at that moment.
 */
package com.norderio.screenshot.util;

import static com.norderio.screenshot.ui.GallayTestPictures.picture;
import static com.norderio.screenshot.ui.GallayTestPictures.saveDir;
import static com.norderio.screenshot.ui.GallayTestPictures.shownWidth;
import static com.norderio.screenshot.ui.GallayTestPictures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.norderio.screenshot.download.AppDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	Application app;
	File dir;
	ImageLoader loader;
	ImageView view;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dir = saveDir(app);
		// The placeholder's width of 10 is how shownWidth tells it apart from a loaded picture.
		loader = new ImageLoader(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888),
				AppDownloadManager.getInstance(app).getIconDir());
		view = new ImageView(app);
	}

	@Test
	public void aUrlIsDownloadedIntoTheCacheFolderAndShown() throws Exception {
		File cached = new File(AppDownloadManager.getInstance(app).getIconDir(), "notepad.png");
		// The cached icon is deleted so that the picture must come from the server.
		cached.delete();
		loader.loadImage("http://apps.example/icons/notepad.png", view);
		assertEquals(10, shownWidth(view));
		waitFor(() -> shownWidth(view) == 48);
		assertTrue(cached.exists());
	}

	@Test
	public void aViewReboundBeforeItsPictureArrivesKeepsTheNewOne() throws Exception {
		File first = picture(dir, "a.png", 30, System.currentTimeMillis());
		File second = picture(dir, "b.png", 40, System.currentTimeMillis());
		Field field = ImageLoader.class.getDeclaredField("cache");
		field.setAccessible(true);
		// get(null) works because the cache field is static.
		Map cache = (Map) field.get(null);
		loader.loadImage(first.getPath(), view);
		// the first decode is done and its bitmap waits on the main looper
		for (int i = 0; i < 1000 && !(cache.containsKey(first.getPath())
				&& !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			Thread.sleep(10);
		}
		loader.loadImage(second.getPath(), view);
		// Running the main looper delivers the first picture's stale result, which must not
		// replace the second binding.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownWidth(view) != 30);
		waitFor(() -> shownWidth(view) == 40);
	}
}
