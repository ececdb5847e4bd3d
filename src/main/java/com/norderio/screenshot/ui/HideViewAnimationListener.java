/*
 * Hides the view it was given by setting it GONE once the animation it listens to has finished.
 */
package com.norderio.screenshot.ui;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener implements Animation.AnimationListener {
    private final View view;
    final EditPicActivity activity;

    HideViewAnimationListener(EditPicActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Applied at the end, so the view stays visible for the whole animation and leaves the
        // layout only afterwards.
        view.setVisibility(View.GONE);
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
