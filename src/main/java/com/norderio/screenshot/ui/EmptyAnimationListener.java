/*
 * Animation listener whose three callbacks all do nothing. It can be attached to an animation when
 * no action is needed at its start, repeat or end.
 */
package com.norderio.screenshot.ui;

import android.view.animation.Animation;

final class EmptyAnimationListener implements Animation.AnimationListener {
    final EditPicActivity activity;

    EmptyAnimationListener(EditPicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
