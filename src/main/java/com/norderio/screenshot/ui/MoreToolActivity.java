/*
 * Lists recommended apps, showing a progress view while a background load runs and a retry view
 * for reloading. onCreate sets up the title bar and views, creates a ToolHandler on the main
 * looper, gets the shared AppDownloadManager and a RecommendLoader, then calls
 * loadRecommendedApps, which starts ToolLoadTask on a new thread. Each onResume starts a fresh
 * ToolRefreshTask and onStop cancels the latest one; onDestroy detaches the handler from the
 * manager.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.adapter.RecommendAppAdapter;
import com.norderio.screenshot.download.adapter.RecommendLoader;

import java.util.ArrayList;

public class MoreToolActivity extends Activity implements View.OnClickListener {

	ListView listView;
	View progressBar;
	View retryView;

	Context context = this;

	RecommendAppAdapter recommendApp = null;
	RecommendLoader recommendLoader;

	AppDownloadManager downloadManager;
	Handler handler;
	private ToolRefreshTask loadTask;

	boolean launched = false;
	private Button retryButton;

	ArrayList items;

	private TextView titleView;
	private View backArea;

	/**
	 * 加载推荐应用列表
	 */
	private void loadRecommendedApps() {
		// Only the progress view is left visible; the list and retry views are hidden for each new
		// load, including retries.
		progressBar.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		// 启动后台加载数据的线程
		new Thread(new ToolLoadTask(this)).start();
	}

	/**
	 * 标记已启动
	 * 
	 * @param activity
	 *            目标Activity
	 */
	static void markLaunched(MoreToolActivity activity) {
		activity.launched = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The retry button reruns the same load, which hides the retry view again.
		case R.id.subactivity_tools_recommand_apps_retry_btn:
			loadRecommendedApps();
			break;
		case R.id.back_area:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.more_tool_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar);

		titleView = (TextView) findViewById(R.id.left_title_text);
		titleView.setText(R.string.subactivity_tools_more_title);
		backArea = findViewById(R.id.back_area);
		backArea.setOnClickListener(this);
		backArea.setVisibility(View.VISIBLE);
		// 获取推荐应用控件
		listView = (ListView) findViewById(R.id.subactivity_tools_recommand_apps_listview);
		progressBar = findViewById(R.id.subactivity_tools_recommand_apps_progressbar);
		retryView = findViewById(R.id.subactivity_tools_recommand_apps_retry);
		retryButton = (Button) findViewById(R.id.subactivity_tools_recommand_apps_retry_btn);
		retryButton.setOnClickListener(this);

		EasyScreenShotApplication.getInstance().addActivity(this);

		// 启动后台加载推荐应用
		handler = new ToolHandler(this,
				this.context.getMainLooper());

		downloadManager = AppDownloadManager.getInstance(this.context);
		recommendLoader = new RecommendLoader(this.context);
		// Called last, after handler, downloadManager and recommendLoader are set, so the
		// background thread starts with those fields assigned.
		loadRecommendedApps();
	}

	@Override
	protected void onDestroy() {
		// handler is always set in onCreate, so it is removed without a null check.
		downloadManager.removeHandler(handler);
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
		// A new refresh task is created and started on every resume; keeping it in loadTask lets
		// onStop cancel the latest one.
		loadTask = new ToolRefreshTask(this, (byte) 0);
		loadTask.execute(0);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		// Guarded because loadTask is assigned only in onResume.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onStop();
	}

}
