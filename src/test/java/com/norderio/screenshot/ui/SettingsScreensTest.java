/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the screens that the
 * launcher's pages open: more settings and its save folder, shake sensitivity, the no-root content
 * observer, screenshot mode preview, and the web page. Each screen is reached as a user would
 * reach it. The test starts the launcher, clicks, and then uses follow to start the activity the
 * app asked for. again rebuilds a screen from the intent that opened it, so values the screen
 * reads at start can be checked after a save. A service, where needed, is built by the test, and
 * recorded intents are delivered to it by hand.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.ui.SettingsTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.*;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.ScreenModeSettings;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 4 to 8 of issue 8: the screens that the main screen's pages open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

	/**
	 * The test's application, from device, used for prefs, system services and recorded intents.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = device();
	}

	private MoreSettingActivity openMoreSettings() throws Exception {
		// The button sits on the launcher's tools page.
		click(startMain().get(), R.id.subactivity_tools_btn_more_setting);
		return follow(MoreSettingActivity.class).get();
	}

	private static <T extends Activity> T again(ActivityController<T> opened) {
		// A new instance of the same class, built from the intent that opened the first one, so it
		// reads the saved values afresh.
		return Robolectric.buildActivity((Class<T>) opened.get().getClass(), opened.getIntent()).setup().get();
	}

	private void renameSaveFolder(MoreSettingActivity more, String name) {
		// The dialog is prefilled with the current folder name. Its positive button closes it
		// whether or not the name is accepted.
		click(more, R.id.more_setting_path);
		assertEquals(EasyScreenShotApplication.getInstance().getSdPath(), more.dialog.editText.getText().toString());
		more.dialog.editText.setText(name);
		more.dialog.findViewById(R.id.positive_btn).performClick();
		assertFalse(more.dialog.isShowing());
	}

	@Test
	public void moreSettingsRenamesTheSaveFolderAndOpensItsScreens() throws Exception {
		MoreSettingActivity more = openMoreSettings();
		assertEquals("/sdcard/norderio", text(more.findViewById(R.id.more_setting_path_text)));
		// A name with a space is refused with the not-match toast, and the pref keeps its default.
		renameSaveFolder(more, "my shots");
		assertEquals(app.getString(R.string.more_setting_path_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals("norderio", PrefsUtil.get(app, "default_sd_path", "norderio"));
		renameSaveFolder(more, "Shots_2");
		assertEquals("Screenshots are now saved in /sdcard/Shots_2", ShadowToast.getTextOfLatestToast());
		assertEquals("Shots_2", PrefsUtil.get(app, "default_sd_path", "norderio"));
		// Both the pref and the application's own value change, and the path text follows.
		assertEquals("Shots_2", EasyScreenShotApplication.getInstance().getSdPath());
		assertEquals("/sdcard/Shots_2", text(more.findViewById(R.id.more_setting_path_text)));
		click(more, R.id.more_setting_path);
		// The negative button closes the dialog without a change.
		more.dialog.findViewById(R.id.negative_btn).performClick();
		assertFalse(more.dialog.isShowing());

		click(more, R.id.more_setting_screenshot);
		assertEquals(SettingScreenshotActivity.class.getName(), nextActivity());
		click(more, R.id.more_setting_comment);
		assertEquals(MoreSettingCommetActivity.class.getName(), nextActivity());
	}

	@Test
	public void shakeSensitivityIsSavedRestoredAndTriedWithAShake() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity main = startMain().get();
		// Shake is switched on first, then its row opens the threshold screen.
		click(main, R.id.subactivity_setting_screenshot_methods1_switch);
		click(main, R.id.subactivity_setting_screenshot_methods1);
		ActivityController<SettingShakeThlesholdActivity> opened = follow(SettingShakeThlesholdActivity.class);
		SettingShakeThlesholdActivity shake = opened.get();
		SeekBar bar = (SeekBar) shake.findViewById(R.id.shake_seekbar);
		// Progress 150 is saved as shake count 2 and speed threshold 250 once the drag ends.
		bar.setProgress(150);
		shake.onStopTrackingTouch(bar);
		assertEquals(2, PrefsUtil.getInt(app, "prefs_shake_count", 0));
		assertEquals(250, PrefsUtil.getInt(app, "prefs_speed_threshold", 0));

		// shakes while the screen is open play its test animation instead of a capture
		shadowOf(app).clearStartedServices();
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// At most 40 events, with x growing 100, 200, up to 4000, 110 ms of real time apart. The
		// loop stops as soon as the vibrator has run.
		for (int i = 1; i <= 40 && vibrator.getMilliseconds() == 0; i++) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { 100 * i, 0, 0 }).build());
			Thread.sleep(110);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A 400 ms vibration and both animations, but no service was started, so the shake did not
		// capture.
		assertEquals(400L, vibrator.getMilliseconds());
		assertTrue(shake.upAnim.hasStarted() && shake.downAnim.hasStarted());
		assertNull(shadowOf(app).getNextStartedService());

		for (int progress : new int[] { 150, 300 }) {
			bar.setProgress(progress);
			shake.onStopTrackingTouch(bar);
			// Each saved value comes back on a rebuilt screen.
			assertEquals(progress, ((SeekBar) again(opened).findViewById(R.id.shake_seekbar)).getProgress());
		}
		// Progress 300 is saved as shake count 3.
		assertEquals(3, PrefsUtil.getInt(app, "prefs_shake_count", 0));
	}

	@Test
	public void noRootObserverIsTurnedOnOnTheFirstVisitOnlyAndSwitchesTheService() throws Exception {
		click(startMain().get(), R.id.subactivity_setting_screenshot_more_setting);
		// The service is built here so the observer intents can be delivered to it by hand.
		ScreenShotService service = Robolectric.buildService(ScreenShotService.class).create().get();
		ActivityController<NoRootSettingActivity> opened = follow(NoRootSettingActivity.class);
		View observerSwitch = opened.get().findViewById(R.id.more_setting_content_observer_switch);
		// On the first visit the screen turns the observer on by itself and saves it.
		assertTrue(((Checkable) observerSwitch).isChecked());
		assertTrue(PrefsUtil.getBoolean(app, "is_image_content_observer", false));
		Intent on = shadowOf(app).getNextStartedService();
		assertEquals("CONTENT_OBSERVER_ON", on.getAction());
		service.onStartCommand(on, 0, 1);
		// Once the service has the on intent, exactly one observer watches external images.
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());

		shadowOf(app).clearStartedServices();
		// Turning the switch off saves false, and the service's off intent removes the observer.
		observerSwitch.performClick();
		settle();
		assertFalse(PrefsUtil.getBoolean(app, "is_image_content_observer", true));
		Intent off = shadowOf(app).getNextStartedService();
		assertEquals("CONTENT_OBSERVER_OFF", off.getAction());
		service.onStartCommand(off, 0, 2);
		assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());

		assertFalse(((Checkable) again(opened).findViewById(R.id.more_setting_content_observer_switch)).isChecked());
		// A rebuilt screen stays off and asks for no service, so only the first visit turns it on.
		assertNull(shadowOf(app).getNextStartedService());
	}

	private Bitmap preview(Activity shot) {
		// The bitmap the preview's ImageView shows.
		return ((BitmapDrawable) ((ImageView) shot.findViewById(R.id.screenshot_setting_imageview)).getDrawable()).getBitmap();
	}

	@Test
	public void screenshotSettingsPreviewTheLastCaptureAndConfirmSavesTheModes() throws Exception {
		// the last capture, and the raw frame that the colour modes decode
		String workDir = PrefsUtil.getScreenshotPath(app);
		// A 30 by 30 blue picture with a red top left pixel, so any flip shows where the red pixel
		// went.
		Bitmap capture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		capture.eraseColor(Color.BLUE);
		capture.setPixel(0, 0, Color.RED);
		FileOutputStream out = new FileOutputStream(workDir + ".cache");
		capture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		out = new FileOutputStream(workDir + ".cache_fb");
		// The raw frame is all zeros, four bytes per pixel at screen size; a 480 by 800 screen
		// gives 1536000 bytes.
		out.write(new byte[width * app.getResources().getDisplayMetrics().heightPixels * 4]);
		out.close();

		click(openMoreSettings(), R.id.more_setting_screenshot);
		ActivityController<SettingScreenshotActivity> opened = follow(SettingScreenshotActivity.class);
		SettingScreenshotActivity shot = opened.get();
		// Unchanged at first, so red stays at 0,0.
		assertEquals(Color.RED, preview(shot).getPixel(0, 0));
		click(shot, R.id.screenshot_setting_photo_mode_1);
		// After the first photo mode, red is at the bottom right corner.
		assertEquals(Color.RED, preview(shot).getPixel(29, 29));
		click(shot, R.id.screenshot_setting_photo_mode_2);
		// After the second, red is at the top right corner.
		assertEquals(Color.RED, preview(shot).getPixel(29, 0));
		click(shot, R.id.screenshot_setting_color_mode_3);
		// Colour mode 3 shows the decoded raw frame: screen wide, and transparent where the frame
		// is zero.
		assertEquals(width, preview(shot).getWidth());
		assertEquals(Color.TRANSPARENT, preview(shot).getPixel(0, 0));

		// back leaves the saved modes alone; confirm saves them
		shot.onBackPressed();
		// Back saves nothing, so the colour mode is still the one the test starts with.
		assertEquals(1, new ScreenModeSettings(app).getColorMode());
		shot = again(opened);
		click(shot, R.id.screenshot_setting_photo_mode_1);
		click(shot, R.id.screenshot_setting_photo_mode_2);
		click(shot, R.id.screenshot_setting_color_mode_3);
		click(shot, R.id.setting_btn_id);
		// Confirm closes the screen with a toast.
		assertTrue(shot.isFinishing());
		assertEquals(app.getString(R.string.screenshot_setting_ok), ShadowToast.getTextOfLatestToast());
		for (ScreenModeSettings saved : new ScreenModeSettings[] { new ScreenModeSettings(app),
				EasyScreenShotApplication.getInstance().getScreenModeSettings() }) {
			// The two photo mode clicks are saved as level and speak mode, both in prefs and in
			// the application's copy.
			assertTrue(saved.isLevelMode() && saved.isSpeakMode());
			assertEquals(3, saved.getColorMode());
		}
	}

	@Test
	public void withoutARawFrameThePreviewShowsTheLastCaptureAndKeepsItOnAColourMode() throws Exception {
		// a capture writes only the picture, no raw frame
		Bitmap capture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		capture.setPixel(0, 0, Color.RED);
		FileOutputStream out = new FileOutputStream(PrefsUtil.getScreenshotPath(app) + ".cache");
		capture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Deleting the raw frame leaves the colour modes nothing to decode.
		new java.io.File(PrefsUtil.getScreenshotPath(app) + ".cache_fb").delete();
		click(openMoreSettings(), R.id.more_setting_screenshot);
		SettingScreenshotActivity shot = follow(SettingScreenshotActivity.class).get();
		assertEquals(Color.RED, preview(shot).getPixel(0, 0));
		click(shot, R.id.screenshot_setting_color_mode_2);
		View decor = shot.getWindow().getDecorView();
		// Drawing the whole window runs the views' draw code with the new mode set.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// The preview still shows the capture.
		assertEquals(Color.RED, preview(shot).getPixel(0, 0));
		click(shot, R.id.setting_btn_id);
		// Confirm saves colour mode 2 even without a frame.
		assertEquals(2, new ScreenModeSettings(app).getColorMode());
	}

	@Test
	public void webPageLoadsTheBannerUrlAnswersAlertsHandsOnDownloadsAndGoesBack() throws Exception {
		MainActivity main = startMain().get();
		((ViewPager) main.findViewById(R.id.subactivity_setting_ad)).getChildAt(0).performClick();
		WebViewActivity web = follow(WebViewActivity.class).get();
		WebView view = (WebView) web.findViewById(R.id.webview_main_view);
		// The page loads the first banner's link, with JavaScript on.
		assertEquals("http://apps.example/pages/tips.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());

		final boolean[] answered = new boolean[1];
		JsResult.ResultReceiver receiver = result -> answered[0] = true;
		// The JsResult is built through reflection with a receiver that records that an answer
		// came.
		JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ClassParameter.from(JsResult.ResultReceiver.class, receiver));
		// The app handles the page's alert itself and shows its message in its own dialog.
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "http://apps.example/pages/tips.html", "Hello", result));
		assertEquals("Hello", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn);
		// The negative button serves as the alert's only button; clicking it answers the page.
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();
		assertTrue(answered[0]);

		shadowOf(view).getDownloadListener().onDownloadStart("http://apps.example/apk/notepad.apk", "", "", "", 10);
		// A download is handed to another app as a VIEW of its URL.
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://apps.example/apk/notepad.apk", download.getDataString());

		shadowOf(view).setCanGoBack(true);
		// With history, back goes back once in the page and the key is consumed.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		shadowOf(view).setCanGoBack(false);
		click(web, R.id.back_area);
		// Without history, the back area closes the screen.
		assertTrue(web.isFinishing());
	}
}
