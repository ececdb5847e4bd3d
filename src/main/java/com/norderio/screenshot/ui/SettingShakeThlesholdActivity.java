/*
 * Settings screen that maps one seek bar to two shake settings, a shake count and a speed
 * threshold, which are stored in preferences and pushed to the shared ShakeManager. Progress below
 * 250 means two shakes with a threshold of progress plus 100; otherwise three shakes with a
 * threshold equal to the progress. While the screen is started, it registers a receiver for the
 * shake-setting action and puts the manager into shake type 2, then restores type 1 when it stops.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.ShakeManager;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

/**
 * @ClassName SettingShakeThlesholdActivity
 * 自定义摇一摇阙值
 * */
public class SettingShakeThlesholdActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

	ShakeManager shakeManager;
	
	/**
	 * 标题
	 * */
	private TextView titleText;
	
	/**返回*/
	private View backArea;
	
	/**摇一摇滚动条*/
	private SeekBar shakeSeekBar;
	
	View animBlock;
	
	ImageView animUp;
	ImageView animDown;

	Animation upAnim;
	Animation downAnim;
	
	/**速度阙值*/
	private int speedThreshold;
	
	/**次数阙值*/
	private int shakeCount;
	
	/**当前progress*/
	private int currentProgress;
	
	Vibrator vibrator;
	
	/** 摇一摇时震动并播放动画 */
	void startShakeAnimation() {
		// Runs a 400 ms vibration, then shows both halves of the shake image and starts their up
		// and down animations.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(400L);
		animBlock.setBackgroundResource(R.drawable.ic_shake_anim_bg);
		animUp.setVisibility(View.VISIBLE);
		animDown.setVisibility(View.VISIBLE);
		animUp.startAnimation(upAnim);
		animDown.startAnimation(downAnim);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_area:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		shakeManager = ShakeManager.getInstance(getApplicationContext());
		
		speedThreshold = PrefsUtil.getInt(this, "prefs_speed_threshold", 300);
		shakeCount = PrefsUtil.getInt(this, "prefs_shake_count", 3);
		// Turns the stored pair back into a seek bar position, the inverse of onStopTrackingTouch:
		// the defaults 300 and 3 give progress 300, and count 2 with threshold 200 gives 100. Any
		// other count leaves currentProgress at 0.
		switch (shakeCount) {
		case 2:
			currentProgress = speedThreshold-100;
			break;
		case 3:
			currentProgress = speedThreshold;
			break;
		default:
			break;
		}
		
		upAnim = AnimationUtils.loadAnimation(this, R.anim.top_up);
		downAnim = AnimationUtils.loadAnimation(this, R.anim.top_down);
		
		// The listener goes on the up animation only and receives this activity.
		upAnim.setAnimationListener(new ShakeAnimationListener(this));
		
		// The activity is registered with the application here and removed again in onDestroy.
		EasyScreenShotApplication.getInstance().addActivity(this);
		
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom action bar layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.shake_setting_threshold_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		titleText = (TextView) findViewById(R.id.left_title_text);
		titleText.setText(R.string.shake_threshold_actionbar_title);
		backArea = findViewById(R.id.back_area);
		backArea.setOnClickListener(this);
		backArea.setVisibility(View.VISIBLE);
	
		shakeSeekBar = (SeekBar)findViewById(R.id.shake_seekbar);
		shakeSeekBar.setOnSeekBarChangeListener(this);
		// onProgressChanged is empty and onStopTrackingTouch fires only on touch, so setting the
		// start position here writes nothing back to preferences.
		shakeSeekBar.setProgress(currentProgress);
		
		animBlock = findViewById(R.id.shake_anim_block);
		animUp = (ImageView) findViewById(R.id.shake_anim_up);
		animDown = (ImageView) findViewById(R.id.shake_anim_down);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		EasyScreenShotApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
	}

	/**摇一摇广播接收*/
	private final BroadcastReceiver shakeReceiver = new ShakeThresholdReceiver(this);
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.screenshot.shake.setting");
		registerReceiver(shakeReceiver, filter);
		// Type 2 routes shakes to this screen's setting action; onStop switches back to type 1.
		shakeManager.setShakeType(2);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onStop() {
		unregisterReceiver(shakeReceiver);
		shakeManager.setShakeType(1);
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		LogUtil.log("SettingShakeThlesholdActivity", "progress:"+seekBar.getProgress());
		currentProgress = seekBar.getProgress();
		// Example: progress 150 gives count 2 with threshold 250, and progress 400 gives count 3
		// with threshold 400.
		if(currentProgress < 250){
			shakeCount = 2;
			speedThreshold = currentProgress+100;
		}else{
			shakeCount = 3;
			speedThreshold = currentProgress;
		}
		// Saved under the same keys that onCreate reads, then applied to the running manager so
		// the change takes effect at once.
		PrefsUtil.putInt(getApplicationContext(), "prefs_shake_count", shakeCount);
		PrefsUtil.putInt(getApplicationContext(), "prefs_speed_threshold", speedThreshold);
		shakeManager.setShakeCountThreshold(shakeCount);
		shakeManager.setSpeedThreshold(speedThreshold);
	}

}
