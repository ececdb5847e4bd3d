/*
 * Robolectric tests that drive the app's capture paths through CaptureRig: a broadcast, a service
 * action, a shake, the notification, new media-store pictures and the camera each lead to
 * ScreenShotService and then to EditPicActivity. Each test gets a fresh rig, which resets the
 * capture singletons and starts the stub server, and clears the stub server's recorded posts so
 * post counts start at zero. Tests start the service with deliver or followServices, then poll
 * with rig.await because the app's worker threads are real, and finally check the editor intent,
 * the floating ball and the stats posts. NATIVE graphics mode gives Bitmap real pixels, so PNG
 * sizes written and decoded here are exact.
 */
package com.norderio.screenshot.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.norderio.screenshot.MediaScanStandIn;
import com.norderio.screenshot.R;
import com.norderio.screenshot.RegularRegisterService;
import com.norderio.screenshot.floatwindow.FloatWindowManager;
import com.norderio.screenshot.ui.CaptureActivity;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.ui.NoRootSettingActivity;
import com.norderio.screenshot.util.PrefsUtil;
import com.norderio.screenshot.util.RootDetector;
import com.norderio.screenshot.util.RootFailedDialogActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureServiceTest {

	/**
	 * Key that StubServer.postsTo uses to list the bodies of the stats uploads; each finished
	 * capture is expected to add one.
	 */
	private static final String STATS = "stats.example/ubc/collect_data";
	private CaptureRig rig;

	@Before
	public void setUp() throws Exception {
		// A new rig per test, because the capture classes keep static state that would otherwise
		// carry the ball, the observers and the service instance over from an earlier test.
		rig = new CaptureRig();
		// Without this, posts from earlier tests would break the exact counts below, such as the
		// single post in the broadcast test.
		StubServer.clearPosts();
	}

	/**
	 * An explicit intent naming ScreenShotService with the given action, meant for rig.deliver,
	 * which sends it and hands it to the one service instance.
	 */
	private Intent service(String action) {
		return new Intent(rig.app, ScreenShotService.class).setAction(action);
	}

	/**
	 * Writes a blank PNG of w by h pixels, creating missing parent directories: 32x32 stands in
	 * for a system screenshot and 1200x1600 for a camera photo.
	 */
	private static void writePng(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void appStartRunsTheServiceWithTheBall() {
		// no-root mode left on at the last run
		PrefsUtil.putBoolean(rig.app, "is_image_content_observer", true);
		// The first follow creates the service from the start the app made at launch; a null
		// action marks that plain start and not a forwarded one.
		Intent start = rig.followServices();
		assertNull(start.getAction());
		assertTrue(FloatWindowManager.isFloatShowing());
		// The preference set above makes the launch register exactly one observer on the external
		// images URI.
		assertEquals(1, shadowOf(rig.app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
		boolean screenReceiver = false;
		// Ors over every receiver registered for SCREEN_OFF, so the test passes if any of them is
		// a ScreenStateReceiver.
		for (Object r : shadowOf(rig.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF))) {
			screenReceiver |= r instanceof ScreenStateReceiver;
		}
		assertTrue(screenReceiver);
		// the start's other service arms its alarm, whose implicit intent the manifest leads back to it
		Intent register = rig.otherServices.get(0);
		assertEquals(RegularRegisterService.class.getName(), register.getComponent().getClassName());
		Robolectric.buildService(RegularRegisterService.class, register).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) rig.app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm's saved intent must resolve through the package manager back to the same
		// service, so the alarm re-arms it.
		Intent rearm = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(RegularRegisterService.class.getName(),
				rig.app.getPackageManager().resolveService(rearm, 0).serviceInfo.name);
	}

	@Test
	public void broadcastCaptureOpensTheEditorOnTheScreencapPng() throws Exception {
		rig.followServices();
		// The broadcast reaches a receiver, which starts the service; idle runs the receiver, then
		// followServices hands that start over and returns it.
		rig.app.sendBroadcast(new Intent("action.screenshot.do"));
		rig.idle();
		assertEquals("action.screenshot.do", rig.followServices().getAction());
		Intent editor = rig.awaitCaptureEditor();
		assertTrue(editor.getBooleanExtra("intent_extra_edit_from_screenshot", false));
		// the ball is back after the shot
		rig.await(FloatWindowManager::isFloatShowing);
		// Exactly one stats post, whose JSON names the front package and the version "2.5" that
		// the rig installed.
		List<String> posts = StubServer.postsTo(STATS);
		assertEquals(1, posts.size());
		JSONObject stat = new JSONObject(posts.get(0));
		assertEquals(CaptureRig.FRONT_PACKAGE, stat.getString("pkg"));
		assertEquals("2.5", stat.getString("pkg_version"));
	}

	@Test
	public void captureWithNoTaskListedPostsNoPackageAndBringsTheBallBack() throws Exception {
		// the usual case from SDK 21 on: no task of this app listed
		shadowOf((ActivityManager) rig.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		rig.followServices();
		rig.deliver(service("action.screenshot.do"));
		rig.awaitCaptureEditor();
		rig.await(FloatWindowManager::isFloatShowing);
		assertEquals("", new JSONObject(StubServer.postsTo(STATS).get(0)).getString("pkg"));
	}

	@Test
	public void receiverForwardsEachAction() throws Exception {
		rig.followServices();
		// These four actions are only checked as forwarded: the started services are read
		// directly, so the service never runs them; the extra rides on every broadcast but is
		// compared only for showtoast.
		String[] toService = { "action.screenshot.do", "action.screenshot.donotification", "action.screenshot.showtoast",
				"action.screenshot.showfloatview" };
		for (String action : toService) {
			rig.app.sendBroadcast(new Intent(action).putExtra("extra.screenshot.showtoast.msg", R.string.ok));
			rig.idle();
			Intent forwarded = shadowOf(rig.app).getNextStartedService();
			assertEquals(ScreenShotService.class.getName(), forwarded.getComponent().getClassName());
			assertEquals(action, forwarded.getAction());
			if (action.endsWith("showtoast")) {
				assertEquals(R.string.ok, forwarded.getIntExtra("extra.screenshot.showtoast.msg", 0));
			}
		}
		// The last two actions open activities instead: the editor on the given path, and the
		// root-failure dialog.
		rig.app.sendBroadcast(new Intent("action.screenshot.editpic").putExtra("intent_extra_edit_pic_path", "/x/a.png"));
		Intent edit = rig.awaitActivity();
		assertEquals(EditPicActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("/x/a.png", edit.getStringExtra("intent_extra_edit_pic_path"));
		rig.app.sendBroadcast(new Intent("action.screenshot.noroot"));
		assertEquals(RootFailedDialogActivity.class.getName(), rig.awaitActivity().getComponent().getClassName());
	}

	@Test
	public void captureFailureStartsTheRootToolPrompt() throws Exception {
		rig.followServices();
		// a device whose screenshot tool writes nothing (the system screencap is missing here too)
		File tool = new File(rig.app.getFilesDir(), "screenc");
		FileOutputStream out = new FileOutputStream(tool);
		out.write("exit 1\n".getBytes("UTF-8"));
		out.close();
		rig.deliver(service("action.screenshot.do"));
		assertEquals(RootFailedDialogActivity.class.getName(), rig.awaitActivity().getComponent().getClassName());
		rig.await(FloatWindowManager::isFloatShowing);
	}

	@Test
	public void shakeSwitchThenAShakeCaptures() throws Exception {
		rig.followServices();
		SensorManager sensors = (SensorManager) rig.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// rig.click idles two seconds so the switch's thumb animation ends and the switch toggles,
		// which registers the ShakeManager singleton on the accelerometer.
		rig.click(rig.openLauncher().findViewById(R.id.subactivity_setting_screenshot_methods1_switch));
		assertTrue(shadowOf(sensors).hasListener(ShakeManager.getInstance(rig.app)));
		// |x| rising by 100 every 110 ms or more: from the second sample on, over 300 (the default)
		for (int i = 0; i < 4; i++) {
			long next = System.currentTimeMillis() + 110;
			while (System.currentTimeMillis() < next) {
				Thread.sleep(5);
			}
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { 100 * i, 0, 0 }).build());
		}
		// The shake ends in a service start with the capture action, which the follow hands to the
		// service.
		assertEquals("action.screenshot.do", rig.followServices().getAction());
		rig.awaitCaptureEditor();
	}

	@Test
	public void notificationShortcutCaptures() throws Exception {
		rig.followServices();
		// Turning the notification switch on posts notification 0; sending its content intent
		// plays a tap on it.
		rig.click(rig.openLauncher().findViewById(R.id.subactivity_setting_notification));
		NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(notifications).getNotification(0).contentIntent.send();
		assertEquals("action.screenshot.donotification", rig.followServices().getAction());
		rig.awaitCaptureEditor();
	}

	/** a picture the system saves: the media store indexes it and tells its observers */
	private Uri newInMediaStore(String dir, String name, long age) throws Exception {
		// Inserts the row, then sets DATE_ADDED in a second step, in seconds: age 60 dates it a
		// minute back.
		ContentResolver resolver = rig.app.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		values.clear();
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - age);
		resolver.update(uri, values, null, null);
		// The PNG goes to the DATA path the media store chose, so the app finds a real file at the
		// path it reads.
		writePng(new File(path(uri)), 32, 32);
		// The change notice is what reaches the app's observer; idle lets the main looper deliver
		// it before returning.
		resolver.notifyChange(uri, null);
		rig.idle();
		return uri;
	}

	private String path(Uri uri) {
		// Reads the DATA column of the row; moveToFirst is unchecked, so the uri must name an
		// existing row.
		Cursor c = rig.app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		return path;
	}

	@Test
	public void noRootModeOpensTheEditorOnNewSystemShots() throws Exception {
		rig.followServices();
		// The click starts NoRootSettingActivity, built here with that intent so its switch can be
		// clicked later.
		rig.openLauncher().findViewById(R.id.subactivity_setting_screenshot_more_setting).performClick();
		Intent more = shadowOf(rig.app).getNextStartedActivity();
		ActivityController<NoRootSettingActivity> noRoot = Robolectric.buildActivity(NoRootSettingActivity.class, more).setup();
		// the first visit turns the observer on
		assertEquals("CONTENT_OBSERVER_ON", rig.followServices().getAction());
		// A fresh shot under Pictures/Screenshots starts the editor at once, with no wait, on the
		// picture's stored path.
		Uri shot = newInMediaStore("Pictures/Screenshots", "Screenshot_1.png", 0);
		Intent editor = shadowOf(rig.app).getNextStartedActivity();
		assertEquals(path(shot), editor.getStringExtra("intent_extra_edit_pic_path"));
		rig.openEditor(editor);
		// the same picture again, a photo, an old screenshot: no editor (the rule reads "screenshot"
		// in the path, so this test's name, part of its storage path, has none)
		rig.app.getContentResolver().notifyChange(shot, null);
		newInMediaStore("DCIM/Camera", "IMG_1.png", 0);
		newInMediaStore("Pictures/Screenshots", "Screenshot_0.png", 60);
		rig.idle();
		assertNull(shadowOf(rig.app).getNextStartedActivity());
		// switched off: the observer is dropped
		rig.click(noRoot.get().findViewById(R.id.more_setting_content_observer_switch));
		assertEquals("CONTENT_OBSERVER_OFF", rig.followServices().getAction());
		assertTrue(shadowOf(rig.app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
	}

	@Test
	public void cameraPhotoOpensTheEditorScaledDown() throws Exception {
		rig.followServices();
		// Registers MediaScanStandIn as the provider for the media store's authority before the
		// camera path runs.
		Robolectric.setupContentProvider(MediaScanStandIn.class, MediaStore.AUTHORITY);
		// The capture action makes the service start CaptureActivity, which asks the camera for a
		// photo through startActivityForResult.
		rig.deliver(service("action.capture.do"));
		Intent camera = shadowOf(rig.app).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
		ShadowActivity.IntentForResult photo = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
		File out = new File(((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Plays the camera: writes a 1200x1600 PNG where EXTRA_OUTPUT points.
		writePng(out, 1200, 1600);
		shadowOf(capture).receiveResult(photo.intent, Activity.RESULT_OK, null);
		Intent editor = shadowOf(rig.app).getNextStartedActivity();
		assertEquals(out.getPath(), editor.getStringExtra("intent_extra_edit_pic_path"));
		// The editor gets the same path and the file is at most 800 high afterwards, so the photo
		// was scaled down in place.
		assertTrue(BitmapFactory.decodeFile(out.getPath()).getHeight() <= 800);
		rig.openEditor(editor);
		assertTrue(capture.isFinishing());
		// a cancelled photo opens nothing
		capture = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
		shadowOf(rig.app).clearNextStartedActivities();
		shadowOf(capture).receiveResult(photo.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(rig.app).getNextStartedActivity());
		assertTrue(capture.isFinishing());
		// the camera answers OK but wrote no file: the error, and no editor
		capture = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
		shadowOf(rig.app).clearNextStartedActivities();
		// The OK result now finds no file, so only the storage error toast appears.
		assertTrue(out.delete());
		shadowOf(capture).receiveResult(photo.intent, Activity.RESULT_OK, null);
		assertEquals(rig.app.getString(R.string.camera_error_storage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rig.app).getNextStartedActivity());
		assertTrue(capture.isFinishing());
	}

	@Test
	public void screenStateBallAndToastActions() throws Exception {
		rig.followServices();
		// the ball switched off, as the settings page does it: a capture leaves it hidden
		FloatWindowManager.setShowOnStartup(rig.app, false);
		rig.deliver(service("action.screenshot.flowview.remove"));
		assertFalse(FloatWindowManager.isFloatShowing());
		// screen off, then the editor's cache being cleared: captures wait
		rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		rig.idle();
		rig.deliver(service("action.screenshot.do"));
		rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		rig.idle();
		ScreenShotService.shotLocked = true;
		rig.deliver(service("action.screenshot.do"));
		ScreenShotService.shotLocked = false;
		rig.deliver(service("action.screenshot.do"));
		rig.awaitCaptureEditor();
		// Waits until the ball is no longer suppressed, then checks it stays hidden because
		// show-on-startup is off.
		rig.await(() -> !FloatWindowManager.suppressed);
		assertFalse(FloatWindowManager.isFloatShowing());
		assertEquals(1, StubServer.postsTo(STATS).size());

		// Show-on-startup back on lets showfloatview bring the ball back.
		FloatWindowManager.setShowOnStartup(rig.app, true);
		rig.deliver(service("action.screenshot.showfloatview"));
		assertTrue(FloatWindowManager.isFloatShowing());
		rig.deliver(service("action.screenshot.showtoast").putExtra("extra.screenshot.showtoast.msg", R.string.tips_no_sdcard));
		assertEquals(rig.app.getString(R.string.tips_no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureWithoutStorageOrNetwork() throws Exception {
		rig.followServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		rig.deliver(service("action.screenshot.do"));
		// Waits until the app starts the service again, here to show the toast, before checking
		// the toast text.
		rig.await(() -> rig.followServices() != null);
		assertEquals(rig.app.getString(R.string.tips_no_sdcard), ShadowToast.getTextOfLatestToast());
		// a failed stats upload leaves the capture going
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer.clearPosts();
		// No active network: the stats upload fails, yet the capture still reaches the editor and
		// no post is recorded.
		shadowOf((ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		rig.deliver(service("action.screenshot.do"));
		rig.awaitCaptureEditor();
		assertTrue(StubServer.postsTo(STATS).isEmpty());
	}

	@Test
	public void rootShellRunsItsCommandsAndTellsTheExitCode() {
		// runCommands is true only when the shell exits with 0; exit 3 and a shell that cannot
		// start both give false.
		assertTrue(RootDetector.runCommands("su", new String[] { "true" }));
		assertFalse(RootDetector.runCommands("su", new String[] { "exit 3" }));
		assertFalse(RootDetector.runCommands("no-such-su", new String[] { "true" }));
		assertFalse(RootDetector.hasSelfRootFile(rig.app));
	}
}
