/*
 * Main screen with two tabs in a ViewPager, an indicator under the tabs, and an update check
 * started in the background on create. The check runs in UpdateCheckTask on a new thread. handler
 * and stateCallback are created before that thread starts, so they exist by the time results need
 * to come back.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.ui.viewpager.RootFeaturePageOnChangeListener;
import com.norderio.screenshot.ui.viewpager.ViewPagesAdapter;
import com.norderio.screenshot.update.AppUpdateHelper;
import com.norderio.screenshot.update.UpdateInfo;

/**
 * 主界面：设置页和工具页两个分页，启动时检查更新
 */
public class MainActivity extends Activity {

	/** 更新结果回到主线程 */
	MainHandler handler;

	/** 检查到的更新配置 */
	UpdateInfo updateInfo;

	AppUpdateHelper updateHelper;

	/** 更新检查和下载的回调 */
	MainUpdateListener stateCallback;

	private ViewPager viewPager;

	private ViewPagesAdapter pagesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handler = new MainHandler(this);
		stateCallback = new MainUpdateListener(this);

		TextView tabOne = (TextView) findViewById(R.id.main_tab_setting);
		TextView tabTwo = (TextView) findViewById(R.id.main_tab_tools);
		ImageView indicator = (ImageView) findViewById(R.id.main_tab_indicator);
		// 指示条占一个标签的宽度
		int tabWidth = getResources().getDisplayMetrics().widthPixels / 2;
		indicator.getLayoutParams().width = tabWidth;

		pagesAdapter = ViewPagesAdapter.create(this, tabOne, tabTwo);
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		viewPager.setAdapter(pagesAdapter);
		viewPager.setOnPageChangeListener(new RootFeaturePageOnChangeListener(pagesAdapter, 0, tabWidth, indicator));
		pagesAdapter.updateTabColors(0);

		// 后台检查更新
		new Thread(new UpdateCheckTask(this)).start();
	}

	/**
	 * 在主线程弹出更新对话框或刷新下载进度之前，让更新助手使用当前界面
	 */
	final void alert() {
		updateHelper = AppUpdateHelper.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		// Lets the pages adapter release what its pages hold before the activity goes away.
		pagesAdapter.release();
		super.onDestroy();
	}
}
