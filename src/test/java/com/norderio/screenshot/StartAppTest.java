/*
 * Starts the app as a launcher would, then prints and draws its first screen. The class-level
 * setup starts the stub server and mounts storage before the manifest's Application is created.
 * The test lists the services the Application started, resolves and builds the launcher activity,
 * and polls the main looper until the banners, their first picture and a dialog have arrived from
 * background threads. It then lays out the screen, prints its visible texts, including the
 * dialog's, with printTexts, writes the screen to a PNG, and asserts two pages, two banners and a
 * showing dialog.
 */
package com.norderio.screenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.norderio.screenshot.ui.viewpager.ViewPage;
import com.norderio.screenshot.ui.viewpager.ViewPagesAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The start (README): the manifest's Application and launcher activity, the stub server up and external
 * storage mounted. Prints the texts of the main screen (both pages, and a dialog over them) and writes a
 * PNG of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	/** the device and the servers are there before the app starts */
	@BeforeClass
	public static void device() throws Exception {
		// The app contacts the server as soon as it starts, so the server must already be up.
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void startShowsTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof EasyScreenShotApplication);
		System.out.println("== application " + app.getClass().getName());
		// Each started service is taken from the queue once; the loop ends when the queue is
		// empty.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("   started " + service.getComponent().getShortClassName() + " " + service.getAction());
		}
		// the launcher, as the home screen finds it
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves the MAIN/LAUNCHER activity of the app's package the way the home screen does;
		// the class name is then put on the intent so the activity sees a real launch intent.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app.getPackageName(), launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

		// the banners, their pictures and the update check come from the stub server on other threads
		ViewPager banners = (ViewPager) activity.findViewById(R.id.subactivity_setting_ad);
		// Waits up to 15 seconds for the adapter, a dialog and the first banner's drawable, idling
		// the looper between 20 ms sleeps so that work posted from other threads runs.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (banners.getAdapter() == null || ShadowDialog.getLatestDialog() == null
				|| ((ImageView) banners.getChildAt(0)).getDrawable() == null)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View decor = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Measures exactly to the display size and lays the view out, so draw has a full-screen
		// size to paint into the bitmap.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);

		System.out.println("== launcher " + launcher.activityInfo.name + ", screen " + width + "x" + height);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		ViewPagesAdapter pages = (ViewPagesAdapter) pager.getAdapter();
		printTexts(decor, pager, pages);
		// If the banners never loaded, the count is 0 and the assertion below fails, after the
		// output has already been printed.
		int bannerCount = banners.getAdapter() == null ? 0 : banners.getAdapter().getCount();
		System.out.println("-- banners: " + bannerCount);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog over the screen");
			printTexts(dialog.getWindow().getDecorView(), null, null);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist there.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen written to " + png.getAbsolutePath());

		// Asserts run after the printing and drawing, so the output exists even when they fail.
		assertEquals(2, pager.getChildCount());
		assertEquals(2, bannerCount);
		assertTrue(dialog.isShowing());
	}

	/** the visible texts in order, a switch as [on] or [off], the pager's pages named */
	private static void printTexts(View view, ViewPager pager, ViewPagesAdapter pages) {
		// An invisible view hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// CompoundButton is a TextView subclass, so it is tested first; switches and check boxes
		// print their state, not their label.
		if (view instanceof CompoundButton) {
			System.out.println("   [" + (((CompoundButton) view).isChecked() ? "on" : "off") + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Multi-line texts keep the indent on every line.
			System.out.println("   " + ((TextView) view).getText().toString().replace("\n", "\n   "));
		}
		// For a view that is not a group, the condition fails at once, so the loop only walks
		// children of groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			// Runs only for the pager's own children, printing a child's page index and class
			// before its texts. When no pager is passed, view is never null, so pages is never
			// read.
			for (int p = 0; view == pager && p < pages.getCount(); p++) {
				if (((ViewPage) pages.pages.get(p)).getContentView() == child) {
					System.out.println("-- page " + p + ": " + pages.pages.get(p).getClass().getSimpleName());
				}
			}
			printTexts(child, pager, pages);
		}
	}
}
