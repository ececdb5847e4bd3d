/*
 * When the shake animation ends, the animated block gets the ic_shake_anim background and the up
 * and down views are hidden. Animation start and repeat need no handling.
 */
package com.norderio.screenshot.ui;

import android.view.View;
import android.view.animation.Animation;

import com.norderio.screenshot.R;

final class ShakeAnimationListener implements Animation.AnimationListener {
	
	final SettingShakeThlesholdActivity activity;
	
	ShakeAnimationListener(final SettingShakeThlesholdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.animBlock.setBackgroundResource(R.drawable.ic_shake_anim);
        activity.animUp.setVisibility(View.GONE);
        activity.animDown.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
