/*
 * When the up-arrow animation ends, hides both arrow rows and removes the shot animation window
 * through FloatWindowManager.
 */
package com.norderio.screenshot.floatwindow;

import android.view.View;
import android.view.animation.Animation;

final class ShotAnimListener implements Animation.AnimationListener {
	final ShotAnimView owner;
	ShotAnimListener(ShotAnimView shotanimview) {
		owner = shotanimview;
	}

	@Override
	public final void onAnimationEnd(Animation arg0) {
		owner.updownView.setVisibility(View.GONE);
		owner.leftRightView.setVisibility(View.GONE);
		FloatWindowManager.hideShotAnim(owner.getContext());
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}

}
