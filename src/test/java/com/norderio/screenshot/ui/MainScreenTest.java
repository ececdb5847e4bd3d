/*
 * Robolectric tests of the launcher, its settings and tools pages, and its update check. Each test
 * resets the device with SettingsTestKit.device. It then starts MainActivity with startMain, which
 * waits until the stub server's banners and update answer arrive and then clears the recorded
 * intents. Clicks follow, and the test reads back what the app recorded: started activities and
 * services, prefs, notifications, dialogs, sensor listeners. Prefs and FloatWindowManager's
 * statics outlive an activity within a test, which is why the notification test starts the
 * launcher a second time and expects the shortcut back.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.ui.SettingsTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.engine.ShakeManager;
import com.norderio.screenshot.floatwindow.FloatWindowManager;
import com.norderio.screenshot.ui.viewpager.ViewPagesAdapter;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubserver.StubServer;

/** Jobs 1 to 3 of issue 8: the launcher's two pages and update check, the settings page, the tools page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The test's application. Prefs, system services and the intents Robolectric records are all
	 * read through it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = device();
	}

	@Test
	public void launcherShowsTwoPagesAndOffersTheUpdate() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		ViewPagesAdapter adapter = (ViewPagesAdapter) pager.getAdapter();
		// The adapter holds the settings page first, then the tools page.
		assertTrue(adapter.pages.get(0) instanceof SettingsPage);
		assertTrue(adapter.pages.get(1) instanceof ToolsPage);
		TextView settingsTab = (TextView) main.findViewById(R.id.main_tab_setting);
		TextView toolsTab = (TextView) main.findViewById(R.id.main_tab_tools);
		int press = main.getResources().getColor(R.color.actionbar_buttom_press);
		int normal = main.getResources().getColor(R.color.actionbar_buttom_normal);
		// The tab of the selected page takes the press colour, and the other tab takes the normal
		// colour.
		assertEquals(press, settingsTab.getCurrentTextColor());
		assertEquals(normal, toolsTab.getCurrentTextColor());
		pager.setCurrentItem(1);
		// 200 ms of looper time lets the page change recolour the tabs and start the indicator's
		// animation.
		settle();
		assertEquals(normal, settingsTab.getCurrentTextColor());
		assertEquals(press, toolsTab.getCurrentTextColor());
		assertNotNull(main.findViewById(R.id.main_tab_indicator).getAnimation());

		// the stub server's update config is version 2 with auto update: the check's thread hands it to the dialog
		await(() -> ShadowDialog.getLatestDialog() != null);
		// startMain already waited for updateInfo, so this reads the version the stub served.
		assertEquals(2, main.updateInfo.versionCode);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(main.getString(R.string.notify_update_title, main.getString(R.string.app_name_zh)),
				text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)));
		controller.pause().stop().destroy();
		// Destroying the activity empties the adapter's pages.
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void toolsPageButtonsOpenGalleryMoreToolsAndMoreSettings() throws Exception {
		MainActivity main = startMain().get();
		// Each click settles the looper and then reads the one activity the app asked for.
		click(main, R.id.subactivity_tools_btn_edit);
		assertEquals(GallayActivity.class.getName(), nextActivity());
		click(main, R.id.subactivity_tools_btn_more);
		assertEquals(MoreToolActivity.class.getName(), nextActivity());
		click(main, R.id.subactivity_tools_btn_more_setting);
		assertEquals(MoreSettingActivity.class.getName(), nextActivity());
	}

	/** hands the app's next service intent to the running service */
	private String runNextService(ScreenShotService service) {
		// Robolectric only records startService, so the test hands the intent to the service it
		// built itself and returns the action for the caller to check.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(ScreenShotService.class.getName(), intent.getComponent().getClassName());
		service.onStartCommand(intent, 0, 1);
		return intent.getAction();
	}

	@Test
	public void floatBallSwitchRemovesAndBringsBackTheBall() throws Exception {
		MainActivity main = startMain().get();
		// the service the Application started shows the ball
		ScreenShotService service = Robolectric.buildService(ScreenShotService.class).create().get();
		// An intent with no action shows the ball, as the application's own start does.
		service.onStartCommand(new Intent(app, ScreenShotService.class), 0, 1);
		assertTrue(FloatWindowManager.isFloatShowing());
		// Clicking the row's icon turns the ball setting off, and the service is sent the remove
		// action.
		click(main, R.id.subactivity_setting_icon_button);
		assertFalse(FloatWindowManager.isShowOnStartup(app));
		assertEquals("action.screenshot.flowview.remove", runNextService(service));
		assertFalse(FloatWindowManager.isFloatShowing());
		// The switch itself turns it back on; the intent it sends has no action, like the start
		// above, and the ball shows again.
		click(main, R.id.subactivity_setting_floatwindow_switch);
		assertTrue(FloatWindowManager.isShowOnStartup(app));
		assertNull(runNextService(service));
		assertTrue(FloatWindowManager.isFloatShowing());
	}

	@Test
	public void miuiFloatPermissionTipShowsOnce() throws Exception {
		PackageInfo security = new PackageInfo();
		security.packageName = app.getString(R.string.xiaomi_safe);
		// With a package of that resource name installed, the launcher shows the float permission
		// tip as it starts.
		shadowOf(app.getPackageManager()).installPackage(security);
		MainActivity main = startMain().get();
		// The tip is the first dialog shown.
		Dialog tip = ShadowDialog.getShownDialogs().get(0);
		assertEquals(app.getString(R.string.show_floatwiondow_dialog_msg), text(tip.findViewById(R.id.dialog_message)));
		tip.findViewById(R.id.positive_btn).performClick();
		assertFalse(tip.isShowing());
		Intent permission = shadowOf(app).getNextStartedActivity();
		// The positive button asks for the permission editor action, naming this app's package.
		assertEquals("miui.intent.action.APP_PERM_EDITOR", permission.getAction());
		assertEquals(app.getPackageName(), permission.getStringExtra("extra_pkgname"));
		// Turning the setting off and on again must not add another dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		click(main, R.id.subactivity_setting_icon_button);
		click(main, R.id.subactivity_setting_icon_button);
		assertTrue(FloatWindowManager.isShowOnStartup(app));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void shakeSwitchListensToTheAccelerometerAndRowsOpenTheirScreens() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the launcher starts, so the shake manager finds a
		// sensor to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity main = startMain().get();
		click(main, R.id.subactivity_setting_screenshot_methods1_switch);
		assertTrue(PrefsUtil.getBoolean(app, "prefs_shake_switch", false));
		// The listener is the ShakeManager singleton, which device cleared, so it belongs to this
		// test.
		assertTrue(shadowOf(sensors).hasListener(ShakeManager.getInstance(app)));
		click(main, R.id.subactivity_setting_screenshot_methods1_switch);
		assertFalse(PrefsUtil.getBoolean(app, "prefs_shake_switch", true));
		assertFalse(shadowOf(sensors).hasListener(ShakeManager.getInstance(app)));
		// the thumb dragged across from its off end turns the switch on, and dragged back, off
		View shakeSwitch = main.findViewById(R.id.subactivity_setting_screenshot_methods1_switch);
		for (boolean on : new boolean[] { true, false }) {
			// Half the switch width is the start point. For on, the drag goes one width left, for
			// off one width right: with width 100, on drags from 50 to -50 and off drags from 50
			// to 150.
			float x = shakeSwitch.getWidth() / 2f, dx = on ? -shakeSwitch.getWidth() : shakeSwitch.getWidth();
			// Down, move and up come 100 ms apart. The settle after them lets SwitchButton's
			// frames finish before the pref is read.
			shakeSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
			shakeSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
			shakeSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x + dx, 10, 0));
			settle();
			// The default is the opposite of the expected value, so a pref that was never written
			// fails.
			assertEquals(on, PrefsUtil.getBoolean(app, "prefs_shake_switch", !on));
		}
		// Clicking the row, rather than its switch, opens the threshold screen.
		click(main, R.id.subactivity_setting_screenshot_methods1);
		assertEquals(SettingShakeThlesholdActivity.class.getName(), nextActivity());
		click(main, R.id.subactivity_setting_screenshot_more_setting);
		assertEquals(NoRootSettingActivity.class.getName(), nextActivity());
	}

	@Test
	public void notificationShortcutIsOngoingAndComesBackOnTheNextStart() throws Exception {
		MainActivity main = startMain().get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		click(main, R.id.subactivity_setting_notification);
		assertTrue(PrefsUtil.getBoolean(app, "prefs_notification_shot", false));
		// The shortcut is posted with id 0 and cannot be swiped away.
		Notification notification = shadowOf(manager).getNotification(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Tapping it starts ScreenShotService with the donotification action, not an activity.
		assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("action.screenshot.donotification", tap.getAction());
		assertEquals(ScreenShotService.class.getName(), tap.getComponent().getClassName());

		manager.cancelAll();
		// The pref is still on, so a fresh launcher posts the shortcut again.
		MainActivity again = startMain().get();
		assertEquals(1, shadowOf(manager).size());
		click(again, R.id.subactivity_setting_notification_switch);
		assertFalse(PrefsUtil.getBoolean(app, "prefs_notification_shot", true));
		// Switching it off saves false and removes the notification.
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void bannersFromTheServerOpenThePageOrOfferTheAppAndScroll() throws Exception {
		ViewPager banners = (ViewPager) startMain().get().findViewById(R.id.subactivity_setting_ad);
		// The stub server's config gives two banners, fetched over TLS and cached in the files
		// folder.
		assertEquals(2, banners.getAdapter().getCount());
		assertTrue(new File(app.getFilesDir(), "blaf").length() > 0);
		assertTrue(StubServer.servedOverTls("api.example/config/app/banner"));
		// The first banner's link opens the in-app web page.
		banners.getChildAt(0).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://apps.example/pages/tips.html", web.getStringExtra("extra_url"));

		// The second banner offers an app in a dialog; accepting shows a toast and asks the
		// download service to add it.
		banners.getChildAt(1).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Clip Board", text(offer.findViewById(R.id.dialog_title)));
		offer.findViewById(R.id.positive_btn).performClick();
		assertEquals(app.getString(R.string.start_download), ShadowToast.getTextOfLatestToast());
		assertEquals("intent.action.appdownload.addapp", shadowOf(app).getNextStartedService().getAction());

		assertEquals(0, banners.getCurrentItem());
		// Five seconds of looper time move the banners on by one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, banners.getCurrentItem());
	}

	@Test
	public void cachedBannerConfigIsShownBeforeTheServerAnswers() throws Exception {
		// A cached config with one banner is written before the launcher starts.
		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "blaf"));
		out.write(("{\"statuscode\":0,\"banners\":[{\"show\":true,\"type\":0,\"image_url\":\"\","
				+ "\"link_url\":\"http://apps.example/cached.html\"}]}").getBytes("UTF-8"));
		out.close();
		// Built directly, not through startMain, so nothing waits for the server; the adapter
		// already holds the cached single banner.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager banners = (ViewPager) main.findViewById(R.id.subactivity_setting_ad);
		assertEquals(1, banners.getAdapter().getCount());
		settle();
		banners.getChildAt(0).performClick();
		assertEquals("http://apps.example/cached.html", shadowOf(app).getNextStartedActivity().getStringExtra("extra_url"));
		// The test ends only after the update check has answered.
		await(() -> main.updateInfo != null);
	}
}
