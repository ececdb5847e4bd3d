/*
 * Points exchange screen that shows only one text view with a fixed caption, built in code without
 * a layout resource.
 */
package cn.pelrito.point;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 积分兑换页（全屏分享框的按钮打开）
 */
public final class PointActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("积分兑换");
		setContentView(text);
	}
}
