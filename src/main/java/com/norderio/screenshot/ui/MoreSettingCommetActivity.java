/*
 * Shows one recommended app with its icon, name, description and an install button whose label
 * follows the download task's status. onCreate wires the views, gets the shared AppDownloadManager
 * and an ImageLoader, then starts CommentLoadTask on a background thread. The static helpers
 * markLaunched, showAppInfo and openMarket are called with the activity passed in. showAppInfo
 * fills appInfo, building a default task from string resources when it is given null, then asks
 * the manager for the installed state and calls updateInstallButton. onResume repeats the
 * installed check, and onDestroy detaches the handler from the manager.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.util.ImageLoader;

import java.util.ArrayList;

public class MoreSettingCommetActivity extends Activity implements
		View.OnClickListener {

	private TextView titleView;
	private View backArea;
	/**
	 * One listener shared by every refresh of the install button; updateInstallButton attaches it
	 * each time and stores the current task in the button's tag.
	 */
	private CommentClickListener installClickListener = new CommentClickListener(
			this, (byte) 0);
	AppDownloadManager downloadManager;
	ArrayList items;
	Handler handler;
	DownloadTask appInfo;
	boolean launched = false;

	ImageLoader imageLoader;
	View installProgressBar;
	ImageView appIcon;
	private Button installButton;
	TextView appTitle;
	TextView decText;

	/**
	 * 标记已启动
	 * 
	 * @param activity
	 *            目标Activity
	 */
	static void markLaunched(MoreSettingCommetActivity activity) {
		activity.launched = true;
	}

	/**
	 * 显示应用信息,没有数据时使用默认的应用信息
	 * 
	 * @param activity
	 *            目标Activity
	 * @param task
	 *            数据实体
	 */
	static void showAppInfo(MoreSettingCommetActivity activity,
			DownloadTask task) {
		// Hides the loading indicator that onCreate made visible, whether or not a task arrived.
		activity.installProgressBar.setVisibility(View.GONE);
		if (task == null) {
			// With no task, a default entry is built from string resources and the bundled icon
			// drawable, and is given the manager's download directory.
			activity.appInfo = new DownloadTask();
			activity.appInfo.setApkName("3");
			activity.appInfo.setAppName(activity
					.getString(R.string.more_setting_comment_title));
			activity.appInfo.setPackageName(activity
					.getString(R.string.more_pic_app_packagename));
			activity.appInfo.setDescription(activity
					.getString(R.string.more_setting_comment_app_dec_text));
			activity.appInfo.setUrl(activity
					.getString(R.string.more_pic_app_request_url));
			activity.appInfo.setAppIcon(activity
					.getString(R.string.more_pic_app_icon_url));
			// advanceState runs before the download path is set and before checkInstalledState, so
			// the status read by updateInstallButton starts from a fresh state.
			activity.appInfo.advanceState();
			activity.appInfo.setDirectory(activity.downloadManager
					.getDownloadDir());
			activity.appIcon.setBackgroundResource(R.drawable.shoujizhushou);
		} else {
			// Loads the icon URL of the task already held in appInfo into the icon view through
			// the ImageLoader.
			activity.imageLoader.loadImage(activity.appInfo.getAppIcon(),
					activity.appIcon);
		}
		activity.appTitle.setText(activity.appInfo.getAppName());
		activity.decText.setText(activity.appInfo.getDescription());
		// 检测应用是否已安装
		activity.downloadManager.checkInstalledState(activity.appInfo);
		// Called after the installed check, so the label is read from appInfo as that check left
		// it.
		activity.updateInstallButton(activity.appInfo);
	}

	/**
	 * 打开应用市场的详情页
	 * 
	 * @param activity
	 *            目标Activity
	 */
	static void openMarket(MoreSettingCommetActivity activity) {
		// Builds a market-scheme details URI for the package named in the
		// more_setting_comment_packagename resource and opens it with a VIEW intent.
		Uri uri = Uri.parse("market://details?id="
				+ activity.getString(R.string.more_setting_comment_packagename));
		activity.startActivity(new Intent("android.intent.action.VIEW", uri));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_area:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler runs on the main looper, so its messages are handled on the UI thread;
		// onDestroy removes it from the download manager.
		handler = new CommentHandler(this, this.getMainLooper());
		downloadManager = AppDownloadManager
				.getInstance(getApplicationContext());
		// The ImageLoader gets a bitmap decoded from the launcher icon plus the manager's icon
		// directory.
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.ic_launcher),
				downloadManager.getIconDir());
		// Registered with the application here and removed again in onDestroy.
		EasyScreenShotApplication.getInstance().addActivity(this);

		// A custom title must be requested before setContentView; setFeatureInt then puts the
		// actionbar layout into it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_more_setting_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar);

		titleView = (TextView) findViewById(R.id.left_title_text);
		titleView.setText(R.string.more_setting_comment_text);
		backArea = findViewById(R.id.back_area);
		backArea.setOnClickListener(this);
		backArea.setVisibility(View.VISIBLE);

		installProgressBar = findViewById(R.id.more_pic_install_progressbar);
		// Stays visible until showAppInfo hides it.
		installProgressBar.setVisibility(View.VISIBLE);
		appIcon = (ImageView) findViewById(R.id.more_pic_app_icon);
		appTitle = (TextView) findViewById(R.id.more_pic_app_title);
		decText = (TextView) findViewById(R.id.more_pic_dec_text);
		// All view fields are looked up before the loader thread starts below, so they are
		// assigned by the time it runs.
		installButton = (Button) findViewById(R.id.more_pic_install_button);

		// 启动后台加载推荐应用的线程
		new Thread(new CommentLoadTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		// Detaches the handler from the shared manager before the activity is torn down.
		if (handler != null) {
			downloadManager.removeHandler(handler);
		}
		EasyScreenShotApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// 检测应用是否已安装
		super.onResume();
		// appInfo is null before any app info has been shown, so the installed check is skipped
		// until then.
		if (appInfo != null)
			downloadManager.checkInstalledState(appInfo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 更新安装按钮的文字显示
	 * 
	 * @param appInfo
	 *            数据实体
	 */
	final void updateInstallButton(DownloadTask appInfo) {
		// A null task leaves the button, its tag and its listener untouched.
		if (null == appInfo) {
			return;
		}
		// Each status code picks a label and enabled state; operation and progress are read from
		// the appInfo field, not from the parameter.
		switch (appInfo.getStatus()) {
		case 0:
		case 1:
			if (this.appInfo.getOperation() == 1) {
				installButton.setText(getString(R.string.btn_wait));
				installButton.setEnabled(false);
			} else {
				installButton.setEnabled(true);
				installButton.setText(getString(R.string.btn_install));
			}
			break;
		case 7:
			// The wait test here is the reverse of cases 0 and 1: only operation 0 enables
			// install.
			if (this.appInfo.getOperation() == 0) {
				installButton.setEnabled(true);
				installButton.setText(R.string.btn_install);
			} else {
				installButton.setEnabled(false);
				installButton.setText(R.string.btn_wait);
			}
			break;
		case 2:
			// Progress is shown as an int followed by a percent sign, e.g. progress 42 gives
			// "42%"; the enabled state is left as it was.
			installButton
					.setText(new StringBuilder().append((int) this.appInfo.getProgress()).append("%").toString());
			
			break;
		case 3:
			installButton.setText(getString(R.string.btn_installing));
			installButton.setEnabled(false);
			break;
		case 5:
			installButton.setEnabled(true);
			installButton.setText(getString(R.string.btn_continue));
			break;
		case 9:
			installButton.setEnabled(true);
			installButton.setText(getString(R.string.btn_start));
			break;
		case 6:
		case 8:
			installButton.setEnabled(true);
			installButton.setText(getString(R.string.btn_install));
			break;
		case 10:
			installButton.setText(getString(R.string.btn_wait));
			installButton.setEnabled(false);
			break;
		// Any other status changes neither the label nor the enabled state, but the tag and
		// listener below are still set.
		default:
			;
		}

		// The task is stored in the button's tag on every call, alongside the shared listener.
		installButton.setTag(appInfo);
		installButton.setOnClickListener(installClickListener);
	}
}
