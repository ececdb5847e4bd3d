/*
 * Runs the main screen's update check in Robolectric against a StubServer started once for the
 * class, or against a local config that config() writes with random update switched off.
 * updateDialog builds MainActivity and waits for the update dialog; its negative button starts the
 * download to Download/update_package.apk under external storage, behind a progress dialog. An
 * installer intent for that file is expected only when the package manager reports the archive
 * with the app's own signature.
 */
package com.norderio.screenshot.ui;

import static com.norderio.screenshot.download.DownloadsTestKit.await;
import static com.norderio.screenshot.download.DownloadsTestKit.installerFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.DownloadsTestKit;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The update check of the main screen, against the stub server's update config (version 2). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsUpdateTest {
	Application app;
	/**
	 * Set by updateDialog or by the test itself, so later asserts can read its state.
	 */
	MainActivity main;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() throws Exception {
		app = DownloadsTestKit.device();
	}

	/** the main screen starts and its update check shows the dialog */
	Dialog updateDialog() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the latest dialog is the update dialog, not just any dialog.
		await(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String apkPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Download/update_package.apk";
	}

	/** the update check runs on the config written here instead of the server's */
	void config(String json) throws Exception {
		// Each test calls this before building the main screen, since the check runs as the screen
		// starts.
		PrefsUtil.putBoolean(app, "prefs_random_update", false);
		FileWriter out = new FileWriter(new File(app.getFilesDir(), "update_config"));
		out.write(json);
		out.close();
	}

	@Test
	public void newerVersionBringsTheDialogAndTheDownloadInstalls() throws Exception {
		// the device's package parser: the downloaded package is signed like the app
		Signature signature = new Signature("30820122");
		// The installed app and the archive at apkPath get the same signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signature };
		// Sets what parsing the downloaded file returns.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkPath(), archive);

		Dialog dialog = updateDialog();
		assertEquals("Easy Screenshot has a new version", text(dialog, R.id.dialog_title));
		assertTrue(text(dialog, R.id.dialog_message).startsWith("Version 1.1 is available.\n1. Faster capture"));
		assertTrue(StubServer.servedOverTls("update.example/api/appconfig/get_update_config"));
		// In this dialog the negative button starts the download.
		dialog.findViewById(R.id.negative_btn).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits for the installer intent and the 100% label together.
		await(() -> installerFor("update_package.apk") != null && "100%".equals(text(progress, R.id.downloadPercent)));
		assertEquals(new File("stubs/server/data/update.example/package/screenshot-1.1.apk").length(),
				new File(apkPath()).length());
		assertFalse(progress.isShowing());
	}

	@Test
	public void packageSignedOtherwiseIsNotInstalled() throws Exception {
		// No archive info is set here, unlike the first test, so the download does not report the
		// app's signature.
		updateDialog().findViewById(R.id.negative_btn).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> new File(apkPath()).length() > 0 && !progress.isShowing());
		// Joins the thread named UpdateAppThread for up to 10 s so its install decision is made
		// before the check; serve then runs what it posted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("UpdateAppThread".equals(thread.getName())) {
				thread.join(10000);
			}
		}
		DownloadsTestKit.serve();
		assertNull(installerFor("update_package.apk"));
	}

	@Test
	public void sameVersionBringsNoDialog() throws Exception {
		// version_code 1 is the app's own version: updateInfo arrives but no dialog shows.
		config("{\"version_code\": 1, \"version_name\": \"1.0\", \"auto_update\": 1}");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> main.updateInfo != null);
		DownloadsTestKit.serve();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void forcedUpdateLeftByBackClosesTheMainScreen() throws Exception {
		// A forced update to version 2 has its own title; cancelling it, as back does, finishes
		// the main screen.
		config("{\"version_code\": 2, \"version_name\": \"1.1\", \"force_update\": 1,"
				+ " \"package_url\": \"http://update.example/package/screenshot-1.1.apk\"}");
		Dialog dialog = updateDialog();
		assertEquals("New version", text(dialog, R.id.dialog_title));
		dialog.cancel();
		DownloadsTestKit.serve();
		assertTrue(main.isFinishing());
	}
}
