/*
 * Shows a prompt about a missing root capability, built either from a download task saved in the
 * "rfal" record file or from a fresh task describing the root app. Both paths fill the same dialog
 * texts and attach RootDialogCancelListener and RootActionClickListener, which calls startDownload
 * when the app is not installed. startDownload shows a non-cancelable progress dialog, starts the
 * task in the shared AppDownloadManager and registers downloadHandler. onDestroy unregisters that
 * handler and dismisses the dialog.
 */
package com.norderio.screenshot.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

/**
 * when root failed, show this dialog; on ok, open the root or assist
 * app if installed, otherwise download it
 */
public class RootFailedDialogActivity extends Activity {
	
	/**
	 * Only one progress dialog is kept; startDownload dismisses a showing one before replacing it,
	 * and onDestroy dismisses it.
	 */
	Dialog progressDialog;
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private View buttonDivider;
	TextView downloadPercentView;
	TextView downloadTitleView;
	ProgressBar downloadProgress;
	

	private boolean initialized = false;
	
	/**
	 * Created on the thread that constructs the activity, so its messages run there and may touch
	 * the progress views that DownloadProgressHandler reads through this activity.
	 */
	final Handler downloadHandler = new DownloadProgressHandler(this);

	private String tempName = null;
	private String tempUrl = null;
	private File recordFile;
	private ArrayList cachedDownloads = new ArrayList();
	/**
	 * Replaced by the first saved task when the record file yields one; otherwise filled in by
	 * showRootPrompt.
	 */
	DownloadTask downloadTask = new DownloadTask();
	AppDownloadManager downloader;
	/**
	 * True when the task's package is installed; RootActionClickListener then opens the app
	 * instead of downloading.
	 */
	boolean rootInstalled = false;
	/**
	 * Set to 1 or 2 from the saved task's description, with any other description counting as 1; 2
	 * selects the assist and market message texts.
	 */
	private int downloadType = 1;
	
	
	/**
	 * Fills downloadTask for the root app and sets up the prompt; it reads downloader, so onCreate
	 * must assign downloader before calling it.
	 */
	private void showRootPrompt() {
		downloadTask.setAppName(getString(R.string.root_app_name_zh));
		downloadTask.setDescription(getString(R.string.root_app_name_string));
		downloadTask.setDirectory(downloader.getDownloadDir());
		downloadTask.advanceState();
		downloadTask.setPackageName(getString(R.string.baidu_root_package_name_string));
		downloadTask.setUrl(getString(R.string.baidu_root_app_url));
		
		//baidu statistic id
		downloadTask.setApkName("14");
		// The message depends on whether the root package is already installed.
		rootInstalled = ApkInstaller.isAppInstalled(this, downloadTask.getPackageName());
		
		if (rootInstalled) {
			messageView.setText(getString(R.string.find_root_app_string));
		} else {
			messageView.setText(getString(R.string.device_unroot_tips_string));
		}
		titleView.setText(getString(R.string.tips_title_string));
		positiveButton.setText(getString(R.string.cancel));
		negativeButton.setText(getString(R.string.ok));
		
		positiveButton.setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.VISIBLE);
		buttonDivider.setVisibility(View.VISIBLE);

		positiveButton.setOnClickListener(new RootDialogCancelListener(this));
		negativeButton.setOnClickListener(new RootActionClickListener(this));
		
	}

	static void startDownload(RootFailedDialogActivity activity) {
		LayoutInflater factory = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		View progressView = factory.inflate(R.layout.force_upgrade_progress_layout, null);
		// A dialog still showing from an earlier call is dismissed first so only one stays on
		// screen.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		activity.progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
		activity.progressDialog.setContentView(progressView);
		activity.progressDialog.setCancelable(false);
		final Window dialogWindow = activity.progressDialog.getWindow();
		final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets the dialog to 85% of the display width, e.g. 720 px gives 612.
		lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.85f);
		dialogWindow.setAttributes(lp);
		
		activity.downloadPercentView = (TextView) progressView.findViewById(R.id.downloadPercent);
		activity.downloadProgress = (ProgressBar) progressView.findViewById(R.id.downloadProgress);
		activity.downloadTitleView = (TextView) progressView.findViewById(R.id.dialog_title);
		TextView downloadMainMsgView = (TextView) progressView.findViewById(R.id.downloadTitle);
		activity.downloadTitleView.setText(activity.getString(R.string.download_dialog_title_from_dialog));
		downloadMainMsgView.setText(activity.getString(R.string.download_dialog_main_msg));
		activity.downloadProgress.setMax(100);
		activity.progressDialog.show();
		
		// The task is started before the handler is registered with the manager.
		activity.downloader.startTask(activity.downloadTask, true);
		activity.downloader.addHandler(activity.downloadHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("RootFailedDialogActivity", "opened root dialog activity");
		super.onCreate(savedInstanceState);
		EasyScreenShotApplication.getInstance().addActivity(this);
		// Obtained before any path that calls showRootPrompt or loadTasksFromFile, since both need
		// it.
		downloader = AppDownloadManager.getInstance(getApplicationContext());
		setContentView(R.layout.custom_alert_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		positiveButton = (Button) findViewById(R.id.positive_btn);
		negativeButton = (Button) findViewById(R.id.negative_btn);
		buttonDivider = findViewById(R.id.button_divider);

		// The saved record is used only while the root package is not installed and the file
		// exists; otherwise a fresh prompt is built.
		recordFile = new File(getFilesDir(), "rfal");
		if (!ApkInstaller.isAppInstalled(this, getString(R.string.baidu_root_package_name_string))
				&& FileUtil.exists(recordFile)) {
			
			cachedDownloads = downloader.loadTasksFromFile(recordFile.getAbsolutePath(), true);
			if (cachedDownloads == null) {
				showRootPrompt();
			} else {
				
				// Only the first saved task is used.
				downloadTask = (DownloadTask) cachedDownloads.get(0);
				if (downloadTask == null) {
					showRootPrompt();
					
				} else {
					// e.g. description "2" gives type 2 and the assist-install or market texts,
					// while "1" or anything else gives the root texts.
					if (downloadTask.getDescription().equals("1")) {
						downloadType = 1;
					} else if (downloadTask.getDescription().equals("2")) {
						downloadType = 2;
					} else {
						downloadType = 1;
					}
					rootInstalled = ApkInstaller.isAppInstalled(this, downloadTask.getPackageName());
					if (rootInstalled) {
						if (downloadType == 1) {
							messageView.setText(getString(R.string.find_root_app_string));
						} else {
							messageView.setText(getString(R.string.find_root_from_market_app_string));
						}
					} else {
						if (downloadType == 1) {
							messageView.setText(getString(R.string.device_unroot_tips_string));
						} else {
							messageView.setText(getString(R.string.device_install_baidu_assist_string));
						}
					}
					titleView.setText(getString(R.string.tips_title_string));
					positiveButton.setText(getString(R.string.cancel));
					negativeButton.setText(getString(R.string.ok));
					
					positiveButton.setVisibility(View.VISIBLE);
					negativeButton.setVisibility(View.VISIBLE);
					buttonDivider.setVisibility(View.VISIBLE);

					// Uses the same buttons and listeners as showRootPrompt, so either path leads
					// to the same click handling.
					positiveButton.setOnClickListener(new RootDialogCancelListener(this));
					negativeButton.setOnClickListener(new RootActionClickListener(this));
				}
			}
		
		} else {
			showRootPrompt();
		}
		
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its activity's window.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		EasyScreenShotApplication.getInstance().removeActivity(this);
		// Undoes the addHandler in startDownload; it runs even when no download was started.
		downloader.removeHandler(downloadHandler);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
