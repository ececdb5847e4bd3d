package com.norderio.screenshot.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.norderio.screenshot.util.ImageLoader;
import com.norderio.screenshot.util.PrefsUtil;

import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The gallery tests' part of the device: the stub server up, mounted storage with pictures made for
 * the run in the save folder, a clean ImageLoader cache, and a bounded wait for the loader's threads.
 */
public final class GallayTestPictures {
	public static File saveDir(Context context) throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field cache = ImageLoader.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map) cache.get(null)).clear();
		return new File(PrefsUtil.getPicDirPath(context));
	}

	/** A PNG width x 20 pixels, so the width tells the pictures apart. */
	public static File picture(File dir, String name, int width, long modified) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(file.setLastModified(modified));
		return file;
	}

	/** Width of the bitmap a view shows, -1 for none. */
	public static int shownWidth(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
