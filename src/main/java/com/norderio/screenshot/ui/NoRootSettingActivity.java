/*
 * Settings screen for screenshots without root, holding one switch that turns an image content
 * observer on or off. The switch state is kept in the preference is_image_content_observer, and
 * each change sends ScreenShotService a CONTENT_OBSERVER_ON or CONTENT_OBSERVER_OFF action.
 * Enabling is refused below Jelly Bean. On the first opening, on Jelly Bean or newer, the observer
 * is switched on automatically.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.util.DeviceUtils;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.PrefsUtil;

/**
 * 无root版本的更多设置
 * 
 */
public class NoRootSettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView titleView;
	private View backArea;
	private CheckBox observerSwitch;

	/**
	 * 设置ContentObserver开关状态
	 * 
	 * @param enable
	 *            开关状态
	 */
	private void setContentObserver(boolean enable) {
		// Turning on needs API level 16 or newer; turning off is allowed on any version.
		if (enable && DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
			Toast.makeText(this,
					getString(R.string.system_api_level_too_low),
					Toast.LENGTH_SHORT).show();
			// Since the box was just checked, unchecking fires onCheckedChanged with false, which
			// stores false and sends the off action.
			observerSwitch.setChecked(false);
			return;
		}

		Context applicationContext = this.getApplicationContext();
		// The preference is written before the service is told, so the stored value matches the
		// last request.
		PrefsUtil.putBoolean(applicationContext,
				"is_image_content_observer", enable);
		Intent intent = new Intent(this, ScreenShotService.class);
		if (enable) {
			intent.setAction("CONTENT_OBSERVER_ON");
		} else {
			intent.setAction("CONTENT_OBSERVER_OFF");
		}
		this.startService(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// 设置imageObserver开关监听
		case R.id.more_setting_content_observer_switch:
			this.setContentObserver(isChecked);
			break;
		}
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
		EasyScreenShotApplication.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		this.setContentView(R.layout.activity_noroot_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_no_root_title);

		titleView = (TextView) findViewById(R.id.left_title_text);
		titleView.setText(R.string.unroot_screenshot);
		backArea = findViewById(R.id.back_area);
		backArea.setOnClickListener(this);
		backArea.setVisibility(View.VISIBLE);
		// 获取ContentObserver监听开关
		observerSwitch = (CheckBox) this
				.findViewById(R.id.more_setting_content_observer_switch);
		boolean enable = PrefsUtil.getBoolean(getApplicationContext(),
				"is_image_content_observer", false);
		// The saved state is applied before the listener is attached, so restoring it does not
		// start the service.
		observerSwitch.setChecked(enable);
		observerSwitch.setOnCheckedChangeListener(this);

		// Outside Chinese, the two guide images are replaced with English versions.
		if (!FileUtil.isChineseLanguage(this)) {
			ImageView image1 = (ImageView) findViewById(R.id.no_root_image1);
			ImageView image2 = (ImageView) findViewById(R.id.no_root_image2);
			image1.setBackgroundResource(R.drawable.no_root1_eng);
			image2.setBackgroundResource(R.drawable.no_root2_eng);
		}

		Context context = this.getApplicationContext();
		// The first-run flag is read and then cleared at once, so the block below can act only on
		// the first opening, and that chance is used up even when the API level is too low.
		boolean first = PrefsUtil.getBoolean(context,
				"system_cap_first_time", true);
		if (first) {
			PrefsUtil.putBoolean(context,
					"system_cap_first_time", false);
		}

		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN && first) {
			// The listener is already attached, so setChecked(true) calls setContentObserver again
			// when the box was unchecked.
			setContentObserver(true);
			observerSwitch.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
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
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
