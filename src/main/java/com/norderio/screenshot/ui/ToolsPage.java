/*
 * Tools tab page. initialize inflates subactivity_tools, wires the edit, more-tools and
 * more-settings buttons to this listener and sets the title. onClick then starts GallayActivity,
 * MoreToolActivity or MoreSettingActivity for those buttons. initialize has to run before any
 * click, since it sets the listeners.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.ui.viewpager.ViewPage;

/**
 * 工具页面及其按钮点击事件
 */
public final class ToolsPage extends ViewPage implements View.OnClickListener {

	public ToolsPage(Activity activity) {
		super(activity);
	}

	private View editButton;// 编辑按钮
	private View moreButton;// 更多工具
	private View moreSettingButton;// 更多设置
	private TextView titleText;// 主界面标题栏

	@Override
	public final void initialize() {
		// The lookups read contentView after the layout is inflated, so the ids must exist in
		// subactivity_tools.
		inflateLayout(R.layout.subactivity_tools);
		editButton = contentView.findViewById(R.id.subactivity_tools_btn_edit);
		editButton.setOnClickListener(this);
		moreButton = contentView.findViewById(R.id.subactivity_tools_btn_more);
		moreButton.setOnClickListener(this);
		moreSettingButton = contentView
				.findViewById(R.id.subactivity_tools_btn_more_setting);
		moreSettingButton.setOnClickListener(this);
		titleText = (TextView) contentView.findViewById(R.id.left_title_text);
		titleText.setText(R.string.app_name_zh);
	}

	@Override
	public final void onClick(View view) {
		// Ids other than the three buttons fall through with no action.
		switch (view.getId()) {
		case R.id.subactivity_tools_btn_edit:
			activity.startActivity(new Intent(activity, GallayActivity.class));
			break;

		case R.id.subactivity_tools_btn_more:
			activity.startActivity(new Intent(activity, MoreToolActivity.class));
			break;

		case R.id.subactivity_tools_btn_more_setting:
			activity.startActivity(new Intent(activity,
					MoreSettingActivity.class));
			break;
		}
	}
}
