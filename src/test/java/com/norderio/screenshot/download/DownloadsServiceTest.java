/*
 * Runs the download manager, service and worker against the stub server, or against a server of
 * the test's own, and checks the saved file, task status, toasts, notifications and the installer
 * start. Each test gets a fresh device from DownloadsTestKit.device and the manager's instance for
 * it, and takes File Box from op list 5 as its task. await polls until work on other threads shows
 * its effect. The held-answer tests use two latches: asked tells the test the request has arrived,
 * and answer lets the server reply, so a pause or a service end can happen while the worker is
 * blocked on the network.
 */
package com.norderio.screenshot.download;

import static com.norderio.screenshot.download.DownloadsTestKit.await;
import static com.norderio.screenshot.download.DownloadsTestKit.installerFor;
import static com.norderio.screenshot.download.DownloadsTestKit.startedOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.DialogActivity;

import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The download service and its worker, as the manager queues their work, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsServiceTest {
	/**
	 * The application from DownloadsTestKit.device, used for strings, notifications and
	 * broadcasts.
	 */
	Application app;
	/**
	 * The manager the tests queue and stop tasks through.
	 */
	AppDownloadManager manager;

	/**
	 * The stub server is started once for the whole class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() throws Exception {
		app = DownloadsTestKit.device();
		manager = AppDownloadManager.getInstance(app);
	}

	/** File Box of op list 5, as the tools screen reads it */
	DownloadTask fileBox() {
		// Loads op list 5's tasks and takes the second one, File Box.
		return (DownloadTask) manager.loadTasksFromUrl("http://api.appserver.example/api/apps/oplist_resource?id=5", true)
				.get(1);
	}

	/**
	 * A plain server of the test's own: status 200 and the whole file whatever range is asked, with
	 * its length or without (chunked); it answers once the answer latch opens.
	 */
	static HttpHandler whole(final byte[] body, final boolean length, final CountDownLatch asked,
			final CountDownLatch answer) {
		// Counts asked down on arrival, then holds up to 30 seconds for answer; an interrupt ends
		// the hold early. It always sends status 200 and the whole body, whatever Range was asked.
		// A length of 0 makes the server send the body chunked, with no Content-Length.
		return exchange -> {
			asked.countDown();
			try {
				answer.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, length ? body.length : 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
	}

	/** fileBox started on a server of the test's own that holds its answer until answer opens; the request is there */
	DownloadTask startHeld(byte[] served, CountDownLatch answer) throws Exception {
		CountDownLatch asked = new CountDownLatch(1);
		DownloadTask task = fileBox();
		task.setUrl(DownloadsTestKit.ownServer(whole(served, true, asked, answer)) + "/filebox.apk");
		manager.startTask(task, true);
		DownloadsTestKit.serve();
		// The request has arrived, and the worker is now blocked until the caller opens answer.
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		return task;
	}

	Notification notification() {
		// The notification with id 0; null until the service posts one.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void downloadResumesFromItsSavedPartToTheInstallerAndNotifies() throws Exception {
		byte[] served = Files.readAllBytes(new File("stubs/server/data/apps.example/apk/filebox.apk").toPath());
		DownloadTask task = fileBox();
		File file = new File(task.getDirectory(), task.getFileName());
		// A 5000-byte head of the real file is written first, so the worker must resume from it.
		FileOutputStream part = new FileOutputStream(file);
		part.write(served, 0, 5000);
		part.close();

		manager.startTask(task, true);
		await(() -> installerFor("102.apk") != null);
		// The finished file equals the served bytes, so the resumed part was appended once, at the
		// right offset. Status 3 is the finished state these tests wait for.
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		assertEquals(3, task.getStatus());
		await(() -> notification() != null && "Downloads finished".equals(notification().tickerText.toString()));
		// the completion notice counts the download as done
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification().flags);
		assertEquals(1, AppDownloadService.doneCount);
	}

	@Test
	public void missingFileFailsAfterItsRetriesWithTheNetworkToast() throws Exception {
		final DownloadTask task = fileBox();
		task.setUrl("http://apps.example/apk/missing.apk");
		manager.startTask(task, true);
		// Status 6 is the failed state; the toast is awaited too, because it comes after the
		// status changes.
		await(() -> task.getStatus() == 6 && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.download_error_network), ShadowToast.getTextOfLatestToast());
		// No partial file is left behind after the failure.
		assertFalse(new File(task.getDirectory(), task.getFileName()).exists());
	}

	@Test
	public void noRoomFailsAndTheMobileNetworkPromptRunsItAgain() throws Exception {
		// A volume with 100000 blocks and none free or available, so the space check fails.
		ShadowStatFs.registerStats(manager.getDownloadDir(), 100000, 0, 0);
		final DownloadTask task = fileBox();
		manager.startTask(task, true);
		await(() -> task.getStatus() == 6 && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.download_error_space), ShadowToast.getTextOfLatestToast());

		// room again, and the network changes to a mobile one: the service asks before it goes on
		ShadowStatFs.registerStats(task.getDirectory(), 100000, 50000, 50000);
		// A connectivity broadcast makes the service look at the network again; with room now
		// registered, it asks in a DialogActivity before it resumes.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> startedOf(DialogActivity.class) != null);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, startedOf(DialogActivity.class)).setup().get();
		// After the negative button, the download completes and the installer starts.
		dialog.findViewById(R.id.negative_btn).performClick();
		await(() -> installerFor("102.apk") != null);
	}

	@Test
	public void resumeFromAServerThatIgnoresTheRangeAndGivesNoLengthSavesTheFileOnce() throws Exception {
		byte[] served = Files.readAllBytes(new File("stubs/server/data/apps.example/apk/filebox.apk").toPath());
		final DownloadTask task = fileBox();
		// The asked latch is never awaited, and answer starts at 0, so the server replies at once
		// with no length and ignores the range.
		task.setUrl(DownloadsTestKit.ownServer(whole(served, false, new CountDownLatch(1), new CountDownLatch(0)))
				+ "/filebox.apk");
		File file = new File(task.getDirectory(), task.getFileName());
		FileOutputStream part = new FileOutputStream(file);
		part.write(served, 0, 5000);
		part.close();

		manager.startTask(task, true);
		// Waits for either finished (3) or failed (6), so a failure ends the wait quickly; the
		// status is then checked.
		await(() -> task.getStatus() == 3 || task.getStatus() == 6);
		assertEquals(3, task.getStatus());
		// The server sent the whole file although 5000 bytes were already saved; equal bytes mean
		// the part was not kept in front of it.
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		await(() -> installerFor("102.apk") != null);
	}

	@Test
	public void downloadPausedWhileTheServerHasNotAnsweredStaysPausedAndContinuesLater() throws Exception {
		byte[] served = Files.readAllBytes(new File("stubs/server/data/apps.example/apk/filebox.apk").toPath());
		CountDownLatch answer = new CountDownLatch(1);
		final DownloadTask task = startHeld(served, answer);
		// the row's pause while the request is on its way
		manager.stopTask(manager.findWorker(task));
		answer.countDown();
		// A released wake lock shows the worker has ended; status 5 is the paused state, and the
		// installer was never started.
		await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(5, task.getStatus());
		assertNull(installerFor("102.apk"));

		// the row's Continue
		manager.startTask(task, true);
		await(() -> installerFor("102.apk") != null);
		assertArrayEquals(served, Files.readAllBytes(new File(task.getDirectory(), task.getFileName()).toPath()));
	}

	@Test
	public void serviceEndedWhileTheServerHasNotAnsweredLetsTheDownloadRunOn() throws Exception {
		byte[] served = Files.readAllBytes(new File("stubs/server/data/apps.example/apk/filebox.apk").toPath());
		CountDownLatch answer = new CountDownLatch(1);
		final DownloadTask task = startHeld(served, answer);
		long start = System.currentTimeMillis();
		// The service is destroyed while its worker is blocked on the held request; the 5-second
		// bound checks that this does not wait for the worker.
		DownloadsTestKit.destroyService();
		// the main thread does not wait for the download
		assertTrue(System.currentTimeMillis() - start < 5000);
		// Once the answer is released, the download finishes (status 3) and the installer starts
		// even though the service is gone.
		answer.countDown();
		await(() -> installerFor("102.apk") != null);
		assertEquals(3, task.getStatus());
	}
}
