package com.norderio.screenshot.ui;

import android.view.View;
import android.view.animation.Animation;

import com.norderio.screenshot.R;

final class ShakeAnimationListener implements Animation.AnimationListener {
	
	final SettingShakeThlesholdActivity activity;
	
	ShakeAnimationListener(final SettingShakeThlesholdActivity settingOptimaActivity) {
		this.activity = settingOptimaActivity;
	}

	@Override
	public final void onAnimationEnd(Animation paramAnimation) {
		activity.animBlock.setBackgroundResource(R.drawable.ic_shake_anim);
        activity.animUp.setVisibility(View.GONE);
        activity.animDown.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public final void onAnimationStart(Animation paramAnimation) {
	}

}
