package com.norderio.screenshot.download;

import static com.norderio.screenshot.download.DownloadsTestKit.await;
import static com.norderio.screenshot.download.DownloadsTestKit.installerFor;
import static com.norderio.screenshot.download.DownloadsTestKit.startedOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.DialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The download service and its worker, as the manager queues their work, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsServiceTest {
	Application app;
	AppDownloadManager manager;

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
		return (DownloadTask) manager.loadTasksFromUrl("http://api.appserver.example/api/apps/oplist_resource?id=5", true)
				.get(1);
	}

	Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void downloadResumesFromItsSavedPartToTheInstallerAndNotifies() throws Exception {
		byte[] served = Files.readAllBytes(new File("stubs/server/data/apps.example/apk/filebox.apk").toPath());
		DownloadTask task = fileBox();
		File file = new File(task.getDirectory(), task.getFileName());
		FileOutputStream part = new FileOutputStream(file);
		part.write(served, 0, 5000);
		part.close();

		manager.startTask(task, true);
		await(() -> installerFor("102.apk") != null);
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
		await(() -> task.getStatus() == 6 && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.download_error_network), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(task.getDirectory(), task.getFileName()).exists());
	}

	@Test
	public void noRoomFailsAndTheMobileNetworkPromptRunsItAgain() throws Exception {
		ShadowStatFs.registerStats(manager.getDownloadDir(), 100000, 0, 0);
		final DownloadTask task = fileBox();
		manager.startTask(task, true);
		await(() -> task.getStatus() == 6 && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.download_error_space), ShadowToast.getTextOfLatestToast());

		// room again, and the network changes to a mobile one: the service asks before it goes on
		ShadowStatFs.registerStats(task.getDirectory(), 100000, 50000, 50000);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> startedOf(DialogActivity.class) != null);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, startedOf(DialogActivity.class)).setup().get();
		dialog.findViewById(R.id.negative_btn).performClick();
		await(() -> installerFor("102.apk") != null);
	}
}
