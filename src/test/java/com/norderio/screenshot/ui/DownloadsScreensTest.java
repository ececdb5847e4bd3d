/*
 * Opens the recommended-app screens in Robolectric against a StubServer started once for the
 * class, on a device DownloadsTestKit prepares for each test. Tests reach the screens through
 * MainActivity's buttons or build them directly, wait with the kit's await or with waitFor, which
 * polls without serving the screen, and lay the window out at 480x800 so list rows exist. They
 * then check list contents, the cached list files, the installer intents the kit records, and the
 * row buttons' labels as a download moves through Install, Waiting, Continue, Installing and Open.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.download.DownloadsTestKit.await;
import static com.norderio.screenshot.download.DownloadsTestKit.installerFor;
import static com.norderio.screenshot.download.DownloadsTestKit.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.download.DownloadsTestKit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The recommended-app screens, from the launcher's tools page, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsScreensTest {
	/**
	 * Fresh for each test; its files dir holds the cached lists the tests look for.
	 */
	Application app;

	@BeforeClass
	public static void server() throws Exception {
		// up before the first test's Application starts its fetches
		StubServer.start();
	}

	@Before
	public void setUp() throws Exception {
		app = DownloadsTestKit.device();
	}

	/**
	 * A ListView makes its row views only during layout, so getChildAt returns null until this
	 * runs; the size is fixed at 480x800 px.
	 */
	static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** waits for the app's threads without serving the screen */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 15 s and fails with "timed out"; the sleep sits in the for
		// update, so a condition already true returns at once.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** the tools screen once its list came, laid out; the button of the row */
	static Button rowButton(final MoreToolActivity tools, int row) throws Exception {
		// Rows exist only once the list is visible and the window is laid out; a row index past
		// the laid-out children gives null and then a NullPointerException.
		await(() -> tools.listView.getVisibility() == View.VISIBLE);
		layout(tools.getWindow().getDecorView());
		// This button's tag holds the row's DownloadTask, which other tests read back.
		return (Button) tools.listView.getChildAt(row).findViewById(R.id.content_button);
	}

	@Test
	public void moreToolsListsTheServersAppsAndInstallsOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreToolActivity tools = open(main, R.id.subactivity_tools_btn_more, MoreToolActivity.class);
		final Button button = rowButton(tools, 0);
		// op list 5 (not a Chinese locale): two apps
		assertEquals(2, tools.listView.getChildCount());
		assertEquals("Note Pad", ((TextView) tools.listView.getChildAt(0).findViewById(R.id.content_title)).getText().toString());
		assertEquals("Install", button.getText().toString());
		// The fetched list is also written to files/tools.
		assertEquals(true, new File(app.getFilesDir(), "tools").isFile());

		button.performClick();
		// installerFor is non-null once an installer intent for a file of that name has been
		// started.
		await(() -> installerFor("101.apk") != null);
		// The file handed to the installer has the served APK's length.
		assertEquals(new File("stubs/server/data/apps.example/apk/notepad.apk").length(),
				new File(installerFor("101.apk").getData().getPath()).length());
		// the manager's message 999 reaches the row
		await(() -> "Installing".equals(button.getText().toString()));
	}

	@Test
	public void recommendedAppScreenShowsTheServersAppInstallsItAndThenOffersToOpenIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreSettingActivity settings = open(main, R.id.subactivity_tools_btn_more_setting, MoreSettingActivity.class);
		settings.findViewById(R.id.more_setting_comment).performClick();
		// Robolectric does not launch the started activity, so the intent is taken from the kit
		// and the screen is built here.
		ActivityController<MoreSettingCommetActivity> controller = Robolectric.buildActivity(MoreSettingCommetActivity.class,
				DownloadsTestKit.lastStarted()).setup();
		final MoreSettingCommetActivity screen = controller.get();
		// The progress bar goes once the app list has arrived.
		await(() -> screen.findViewById(R.id.more_pic_install_progressbar).getVisibility() == View.GONE);
		// op list 3: one app
		assertEquals("App Market", ((TextView) screen.findViewById(R.id.more_pic_app_title)).getText().toString());
		assertEquals(true, new File(app.getFilesDir(), "comment").isFile());
		assertEquals(true, StubServer.servedOverTls("api.appserver.example/api/apps/oplist_resource?id=3"));
		final Button button = (Button) screen.findViewById(R.id.more_pic_install_button);
		assertEquals("Install", button.getText().toString());

		button.performClick();
		// Both in one check: the installer intent has started and the row shows Installing.
		await(() -> installerFor("3.apk") != null && "Installing".equals(button.getText().toString()));

		// back from the installer, the app installed
		DownloadsTestKit.installApp("com.example.appmarket");
		// The pause and resume run the screen's resume again; the test expects it to turn the
		// label into Open.
		controller.pause().resume();
		await(() -> "Open".equals(button.getText().toString()));
	}

	@Test
	public void bannerAppDownloadsAfterTheConfirm() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.subactivity_setting_ad);
		await(() -> banners.getAdapter() != null);
		layout(main.getWindow().getDecorView());
		// the second banner of the server's config is the app
		banners.getChildAt(1).performClick();
		// The confirm dialog of the banner's app.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Keeps what you copy.", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
		confirm.findViewById(R.id.positive_btn).performClick();
		// confirmed again while its download is on its way: it is not queued twice
		banners.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		await(() -> installerFor("201.apk") != null);
		// Half a second for a second download, were one queued, to reach the installer before
		// serve runs pending main-thread work and the count is taken.
		Thread.sleep(500);
		DownloadsTestKit.serve();
		int installs = 0;
		// Counts each started intent whose data path ends in /201.apk; exactly one is expected.
		for (android.content.Intent started : DownloadsTestKit.started) {
			installs += started.getData() != null && started.getData().getPath().endsWith("/201.apk") ? 1 : 0;
		}
		assertEquals(1, installs);
		assertEquals(new File("stubs/server/data/apps.example/apk/clipboard.apk").length(),
				new File(installerFor("201.apk").getData().getPath()).length());
	}

	@Test
	public void withoutTheServerToolsOfferRetryAndTheRecommendedScreenItsDefaultApp() throws Exception {
		// The server is down for the first half; finally starts it again so later tests find it
		// up.
		StubServer.stop();
		try {
			final MoreToolActivity tools = Robolectric.buildActivity(MoreToolActivity.class).setup().get();
			// With no server, the tools screen shows its retry view.
			await(() -> tools.findViewById(R.id.subactivity_tools_recommand_apps_retry).getVisibility() == View.VISIBLE);
			final MoreSettingCommetActivity screen = Robolectric.buildActivity(MoreSettingCommetActivity.class).setup().get();
			await(() -> screen.findViewById(R.id.more_pic_install_progressbar).getVisibility() == View.GONE);
			assertEquals(app.getString(R.string.more_setting_comment_title),
					((TextView) screen.findViewById(R.id.more_pic_app_title)).getText().toString());
			// The screen still shows its built-in app title and URL.
			assertEquals("http://apps.example/apk/appmarket.apk", screen.appInfo.getUrl());

			StubServer.start();
			// Retry after the server is back fills the list with its two apps.
			tools.findViewById(R.id.subactivity_tools_recommand_apps_retry_btn).performClick();
			await(() -> tools.listView.getVisibility() == View.VISIBLE);
			assertEquals(2, tools.listView.getAdapter().getCount());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void installedAppShowsOpenOnResumeAndLaunches() throws Exception {
		org.robolectric.android.controller.ActivityController<MoreToolActivity> controller =
				Robolectric.buildActivity(MoreToolActivity.class).setup();
		// Row 1 is the list's second app.
		final Button button = rowButton(controller.get(), 1);
		assertEquals("Install", button.getText().toString());

		// File Box installed while the screen was away
		DownloadsTestKit.installApp("com.example.filebox");
		controller.pause().resume();
		await(() -> "Open".equals(button.getText().toString()));
		button.performClick();
		// The Open click launches the installed package.
		assertEquals("com.example.filebox", DownloadsTestKit.lastStarted().getComponent().getPackageName());
	}

	@Test
	public void pausedDownloadContinuesFromItsRow() throws Exception {
		MoreToolActivity tools = Robolectric.buildActivity(MoreToolActivity.class).setup().get();
		final Button button = rowButton(tools, 0);
		button.performClick();
		// The click queues the task: the label is Waiting at once, before any background work.
		assertEquals("Waiting", button.getText().toString());
		// paused as the row's click does while it downloads, before the service ran it
		DownloadTask task = (DownloadTask) button.getTag();
		// Stops the worker running this row's task; the label becomes Continue and no installer
		// starts.
		tools.downloadManager.stopTask(tools.downloadManager.findWorker(task));
		await(() -> "Continue".equals(button.getText().toString()));
		assertEquals(null, installerFor("101.apk"));

		// A second click resumes the download until the installer starts.
		button.performClick();
		await(() -> installerFor("101.apk") != null);
	}

	@Test
	public void iconCutOffOnTheWayIsFetchedAgainWhenTheRowShowsItNext() throws Exception {
		final byte[] icon = Files.readAllBytes(new File("stubs/server/data/apps.example/icons/notepad.png").toPath());
		// first holds the first answer, cut holds the broken connection after half the icon, again
		// holds every later answer; asked counts the requests.
		final CountDownLatch first = new CountDownLatch(1), cut = new CountDownLatch(1), again = new CountDownLatch(1);
		final AtomicInteger asked = new AtomicInteger();
		// each answer waits for its latch, so no part is there while the screen is served
		String url = DownloadsTestKit.ownServer(exchange -> {
			// Only the first request takes the half-answer path.
			boolean firstAsk = asked.incrementAndGet() == 1;
			try {
				(firstAsk ? first : again).await(15, TimeUnit.SECONDS);
				exchange.sendResponseHeaders(200, 0);
				if (firstAsk) {
					// the first answer breaks off halfway
					exchange.getResponseBody().write(icon, 0, icon.length / 2);
					exchange.getResponseBody().flush();
					cut.await(15, TimeUnit.SECONDS);
					// Thrown before the rest is written, so the first request sees only half the
					// icon.
					throw new IOException("connection lost");
				}
			} catch (InterruptedException e) {
			}
			// Every later request gets the whole icon.
			exchange.getResponseBody().write(icon);
			exchange.close();
		}) + "/cut.png";
		MoreToolActivity tools = Robolectric.buildActivity(MoreToolActivity.class).setup().get();
		DownloadTask task = (DownloadTask) rowButton(tools, 0).getTag();
		final File cached = new File(tools.downloadManager.getIconDir(), "cut.png");
		// the row shows the app with this icon
		task.setAppIcon(url);
		// Broadcasting the task makes the row show it, and serve runs the screen so the row asks
		// for the icon.
		tools.downloadManager.broadcastTask(task);
		DownloadsTestKit.serve();
		first.countDown();
		// The partial file appears while the first answer is held; once cut is released, the
		// broken download must remove it.
		waitFor(() -> cached.length() > 0);
		cut.countDown();
		waitFor(() -> !cached.exists());

		// Shown again, the row fetches the icon anew and the cache ends with the icon's full
		// length.
		tools.downloadManager.broadcastTask(task);
		DownloadsTestKit.serve();
		again.countDown();
		waitFor(() -> cached.length() == icon.length);
	}
}
