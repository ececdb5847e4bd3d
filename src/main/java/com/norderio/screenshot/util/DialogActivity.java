/*
 * Shows a small dialog-styled screen whose title, message and two button labels are string
 * resource ids read from the launching intent each time it starts. Its static handlers take the
 * activity as an argument. When the intent's status is 1, the ok path downloads a root or assist
 * app into storage while a progress dialog is shown, and cancel just closes. For any other status
 * the choice is broadcast as an intent action and the screen closes. Once markFinished has set the
 * finished flag, the next resume reports the app as installed if it is, then closes the screen.
 */
package com.norderio.screenshot.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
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

import com.baidu.mobstat.StatService;
import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class DialogActivity extends Activity {
	
	/**
	 * Set in onCreate and cleared in onDestroy; volatile so a read from another thread sees the
	 * latest value.
	 */
	public static volatile boolean running = false;
	
	TextView dialogTitleView;
	TextView downloadPercentView;
	ProgressBar downloadProgress;
	/**
	 * Copied from the intent's "status" extra in onStart, 0 when absent; only 1 selects the
	 * download path in onOkClick and onCancelClick.
	 */
	int status = 0;
	/**
	 * Records whether onOkClick chose the external storage directory or the app's private files
	 * directory for the download.
	 */
	boolean savedToExternal = false;
	/**
	 * Checked in onResume: once true, the next resume closes the screen.
	 */
	boolean finished = false;
	final Handler progressHandler = new DialogActivityProgressHandler(this);
	
	
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private View buttonDivider;

	/**
	 * Set by onOkClick to the chosen app's name and package; onResume uses the package to check
	 * whether the install happened.
	 */
	String appName = null;
	String packageName = null;

	/**
	 * Holds the same resource id as the "message" extra; onOkClick compares it with the
	 * assist-install message to pick which app to download.
	 */
	int messageId;
	
	/**
	 * Builds an HTTP/1.1 client with a pooled, thread-safe connection manager; waiting for a
	 * pooled connection and opening a socket each give up after 10000 ms. Only the plain http
	 * scheme on port 80 is registered with this client.
	 */
	static HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);
		ConnManagerParams.setTimeout(params, 10000L);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}
	
	/**
	 * Returns the Content-Length of a GET on url, or 0 when the status is not 200 or any exception
	 * is thrown; a 200 response without a length gives -1 from getContentLength.
	 */
	static long getRemoteFileSize(String url) {
		long size = 0L;
		HttpGet get = new HttpGet(url);

		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse resp = client.execute(get);
			HttpEntity entity = resp.getEntity();
			if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				size = entity.getContentLength();
			}
		} catch (Exception e) {
		}
		// Reached in every case because exceptions are caught above, so the one-off client's
		// connections are released.
		client.getConnectionManager().shutdown();
		return size;
	}

	static void markFinished(DialogActivity activity) {
		activity.finished = true;
	}

	/**
	 * Status 1 only closes the screen; any other status first broadcasts "action.dialog.cancel" so
	 * receivers learn the choice before the activity finishes.
	 */
	static void onCancelClick(DialogActivity activity) {
		switch (activity.status) {
			case 1:
				activity.finish();
				break;
			default:
				activity.sendBroadcast(new Intent("action.dialog.cancel"));
				activity.finish();
				break;
		}
	}

	static void onOkClick(DialogActivity activity) {
		switch (activity.status) {
			case 1:
				// Defaults to the root app; the assist app replaces url, name and package only
				// when the shown message was the assist-install message.
				String url = activity.getString(R.string.baidu_root_app_url);
				String name = activity.getString(R.string.root_app_name_string);
				activity.packageName = activity.getString(R.string.baidu_root_package_name_string);
				if (activity.messageId == R.string.device_install_baidu_assist_string) {
					url = activity.getString(R.string.baidu_assist_app_url);
					name = activity.getString(R.string.assist_app_name_string);
					activity.packageName = activity.getString(R.string.baidu_assist_package_name_string);
				}
				// Kept for onResume, which checks packageName after the user comes back from
				// installing.
				activity.appName = name;
				View progressView = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.force_upgrade_progress_layout, null);
				// The progress dialog cannot be dismissed with back, and its width is 85% of the
				// display width, e.g. 1080 px gives (int)(1080 × 0.85) = 918. The progress views
				// are kept in fields so code that holds this activity, such as the download
				// thread, can reach them.
				Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
				dialog.setContentView(progressView);
				dialog.setCancelable(false);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.85f);
				dialogWindow.setAttributes(lp);
				activity.downloadPercentView = (TextView) progressView.findViewById(R.id.downloadPercent);
				activity.downloadProgress = (ProgressBar) progressView.findViewById(R.id.downloadProgress);
				activity.dialogTitleView = (TextView) progressView.findViewById(R.id.dialog_title);
				TextView downloadMainMsgView = (TextView) progressView.findViewById(R.id.downloadTitle);
				activity.dialogTitleView.setText(activity.getString(R.string.download_dialog_title_from_dialog));
				downloadMainMsgView.setText(activity.getString(R.string.download_dialog_main_msg));
				// A maximum of 100 lets a percentage be set as the progress value directly.
				activity.downloadProgress.setMax(100);
				dialog.show();
				
				// save to external storage when available, else to the app's files dir
				String path;
				if (StorageUtil.isExternalStorageMounted()) {
					String dir = StorageUtil.getStorageDir(activity.getApplicationContext());
					// The app name is used as the file name, e.g. directory d and name n give d +
					// separator + n.
					path = new StringBuilder(String.valueOf(dir)).append(File.separatorChar).append(name).toString();
					activity.savedToExternal = true;
				} else {
					path = new StringBuilder(String.valueOf(activity.getFilesDir().getPath()))
							.append(File.separatorChar).append(name).toString();
					activity.savedToExternal = false;
				}
				// An existing file at the path is removed first so the download does not meet a
				// leftover copy.
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				new DownloadAppThread(activity, name, url, path).start();
				StatService.onEvent(activity.getApplicationContext(), "14", Build.MODEL);
				break;
			default:
				// Any status other than 1 reports the ok choice by broadcast and closes, with no
				// download.
				activity.sendBroadcast(new Intent("action.dialog.ok"));
				activity.finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_alert_dialog);
		// Sizes the window to its content so the activity shows as a dialog rather than filling
		// the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		positiveButton = (Button) findViewById(R.id.positive_btn);
		negativeButton = (Button) findViewById(R.id.negative_btn);
		buttonDivider = findViewById(R.id.button_divider);
		running = true;
		// Registered with the application here and removed in onDestroy, so the two calls must
		// stay paired.
		EasyScreenShotApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		running = false;
		EasyScreenShotApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.finished) {
			// The install event is reported only for a non-blank package that is now installed;
			// the screen closes either way.
			if (!FileUtil.isBlank(this.packageName) && ApkInstaller.isAppInstalled(this, this.packageName)) {
				DownloadEventReporter.onAppInstalled(this, this.appName, packageName, appName);
			}
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start; missing extras default to 0.
		final Intent in = getIntent();
		if (in != null) {
			this.titleView.setText(in.getIntExtra("title", 0));
			this.messageView.setText(in.getIntExtra("message", 0));
			// The positive button shows the "cancel" label and gets the cancel listener, while the
			// negative button shows "ok" and gets the ok listener.
			this.positiveButton.setText(in.getIntExtra("cancel", 0));
			this.negativeButton.setText(in.getIntExtra("ok", 0));
			this.status = in.getIntExtra("status", 0);
			this.messageId = in.getIntExtra("message", 0);
		}
		this.positiveButton.setVisibility(View.VISIBLE);
		this.negativeButton.setVisibility(View.VISIBLE);
		this.buttonDivider.setVisibility(View.VISIBLE);
		// Each start attaches new listeners that replace the earlier ones; both receive this
		// activity.
		this.positiveButton.setOnClickListener(new DialogActivityCancelClickListener(this));
		this.negativeButton.setOnClickListener(new DialogActivityOkClickListener(this));
	}

}
