/*
 * Robolectric tests of the no-root prompt and of DialogActivity's own download, run against the
 * stub HTTP server. The server starts once per class, and each test gets a fresh Application from
 * the kit. prompt() sends the no-root broadcast, waits until the start of RootFailedDialogActivity
 * is recorded, and then turns that recorded intent into a live activity. Each test then clicks the
 * negative button and checks what follows: a download with its install intent, or the launch of
 * the installed tool.
 */
package com.norderio.screenshot.util;

import static com.norderio.screenshot.download.DownloadsTestKit.await;
import static com.norderio.screenshot.download.DownloadsTestKit.installerFor;
import static com.norderio.screenshot.download.DownloadsTestKit.startedOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.DownloadsTestKit;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The root-tool prompt of a failed capture, and DialogActivity's own download, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsRootPromptTest {
	Application app;

	/**
	 * StubServer.start returns at once when a server is already recorded in the system properties,
	 * so every class calling it shares one server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		// up before the first test's Application starts its fetches
		StubServer.start();
	}

	@Before
	public void setUp() throws Exception {
		app = DownloadsTestKit.device();
	}

	/** the capture found no root: the broadcast the capture sends, then the prompt it starts */
	RootFailedDialogActivity prompt() throws Exception {
		// setPackage keeps the broadcast to the app's own receivers.
		app.sendBroadcast(new Intent("action.screenshot.noroot").setPackage(app.getPackageName()));
		await(() -> startedOf(RootFailedDialogActivity.class) != null);
		// Building from the recorded intent gives the activity the same extras that its starter
		// put in.
		return Robolectric.buildActivity(RootFailedDialogActivity.class, startedOf(RootFailedDialogActivity.class))
				.setup().get();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void rootPromptOffersTheServersToolAndInstallsIt() throws Exception {
		// the app's start fetched op list 6 into files/rfal
		final long served = new File("stubs/server/data/api.vendor.example/api/apps/oplist_resource?id=6").length();
		// The test waits until the whole served file has been written, not just until it exists,
		// so the prompt never reads a partly written op list.
		await(() -> new File(app.getFilesDir(), "rfal").length() == served);
		final RootFailedDialogActivity prompt = prompt();
		assertEquals(app.getString(R.string.device_unroot_tips_string), text(prompt, R.id.dialog_message));
		assertEquals("http://apps.example/apk/roottool.apk", prompt.downloadTask.getUrl());
		assertEquals("1", prompt.downloadTask.getDescription());

		prompt.findViewById(R.id.negative_btn).performClick();
		// The progress dialog is checked right after the click, before the download can finish.
		assertTrue(prompt.progressDialog.isShowing());
		await(() -> installerFor("14.apk") != null && prompt.isFinishing());
	}

	@Test
	public void rootPromptOpensTheToolWhenInstalled() throws Exception {
		// With the tool's package installed, the prompt shows a different message, and the same
		// button opens the tool instead of downloading it.
		DownloadsTestKit.installApp("com.example.roottool");
		RootFailedDialogActivity prompt = prompt();
		assertEquals(app.getString(R.string.find_root_app_string), text(prompt, R.id.dialog_message));
		prompt.findViewById(R.id.negative_btn).performClick();
		assertEquals("com.example.roottool", DownloadsTestKit.lastStarted().getComponent().getPackageName());
	}

	@Test
	public void dialogWithStatus1DownloadsTheAssistantItself() throws Exception {
		// nothing in the app starts it with status 1: the extras its onStart reads
		Intent intent = new Intent(app, DialogActivity.class).putExtra("title", R.string.tips_title_string)
				.putExtra("message", R.string.device_install_baidu_assist_string)
				.putExtra("cancel", R.string.cancel).putExtra("ok", R.string.ok).putExtra("status", 1);
		// setup() runs the activity through onStart, which reads these extras.
		final DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.device_install_baidu_assist_string), text(dialog, R.id.dialog_message));
		dialog.findViewById(R.id.negative_btn).performClick();
		await(() -> installerFor("AppAssistant.apk") != null && dialog.finished);
		// Equal sizes show that the installer was given the whole served APK, with nothing cut
		// off.
		assertEquals(new File("stubs/server/data/apps.example/apk/appassistant.apk").length(),
				new File(installerFor("AppAssistant.apk").getData().getPath()).length());
		assertEquals("100%", dialog.downloadPercentView.getText().toString());
	}
}
