/*
 * Screen of further settings with a custom title bar. Back closes it, the path row opens a dialog
 * to change the save directory name, and two more rows open other screens. It adds itself to the
 * application's activity list on create and removes itself on destroy, which keeps that list in
 * step with the live activities. workspacePath and dialog are package-visible, so listeners in the
 * same package can reach them.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.util.CustomAlertDialog;

/**
 * root版本的更多设置：截图保存目录、截图设置、推荐评论
 */
public class MoreSettingActivity extends Activity implements View.OnClickListener {

	private TextView titleView;

	/**返回*/
	private View backArea;

	/**保存目录显示*/
	TextView pathText;

	/**保存目录名*/
	String workspacePath;

	/**修改目录对话框*/
	CustomAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyScreenShotApplication.getInstance().addActivity(this);

		// requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
		// custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_more_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		titleView = (TextView) findViewById(R.id.left_title_text);
		titleView.setText(R.string.more_setting_title);
		backArea = findViewById(R.id.back_area);
		backArea.setOnClickListener(this);
		backArea.setVisibility(View.VISIBLE);

		workspacePath = EasyScreenShotApplication.getInstance().getSdPath();
		pathText = (TextView) findViewById(R.id.more_setting_path_text);
		// The shown path is a slash, the localized root label, a slash and the stored directory
		// name.
		pathText.setText("/" + getString(R.string.moer_setting_path) + "/" + workspacePath);
		findViewById(R.id.more_setting_path).setOnClickListener(this);
		findViewById(R.id.more_setting_screenshot).setOnClickListener(this);
		findViewById(R.id.more_setting_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_area:
			finish();
			break;
		case R.id.more_setting_path:
			showPathDialog();
			break;
		case R.id.more_setting_screenshot:
			startActivity(new Intent(this, SettingScreenshotActivity.class));
			break;
		case R.id.more_setting_comment:
			startActivity(new Intent(this, MoreSettingCommetActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 修改保存目录名的对话框
	 */
	private void showPathDialog() {
		// A new dialog is built on each tap and stored in the field, replacing any earlier
		// reference.
		dialog = new CustomAlertDialog(this);
		dialog.setLayoutResId(R.layout.custom_alert_edittext_dialog);
		dialog.setButtonMode(2);
		dialog.setTitle(R.string.more_setting_path_dialog_title);
		dialog.setPositiveButton(R.string.ok, new SettingPathConfirmListener(this));
		dialog.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		EasyScreenShotApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
