/*
 * Animation end callback for the details screen's bar toggle. It hides the float view and edit bar
 * when needed, then inverts the activity's shared isBarVisible flag.
 */
package com.norderio.screenshot.ui;

import android.view.View;
import android.view.animation.Animation;

final class BarToggleAnimationListener implements Animation.AnimationListener {
    final ImageDetailsActivity activity;

    BarToggleAnimationListener(ImageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag is read before the flip below, so a false value makes both views GONE and then
        // turns true.
        if (!activity.isBarVisible) {
            activity.floatView.setVisibility(View.GONE);
            activity.editBar.setVisibility(View.GONE);
        }
        activity.isBarVisible = !activity.isBarVisible;
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
