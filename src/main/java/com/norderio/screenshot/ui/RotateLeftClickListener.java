package com.norderio.screenshot.ui;

import android.view.View;

import com.norderio.screenshot.image.BitmapUtils;

/**
 * Rotates the edited picture 90 degrees counter-clockwise and shows the result.
 */
final class RotateLeftClickListener implements View.OnClickListener {
    final EditPicActivity activity;

    RotateLeftClickListener(EditPicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.editPicView.getBitmap().isRecycled()) {
            // A recycled view bitmap is skipped, so the rotation falls back to the activity's last
            // stored bitmap.
            activity.bitmap = activity.editPicView.getBitmap();
        }
        activity.bitmap = BitmapUtils.rotateBitmap(activity.bitmap, -90);
        activity.editPicView.setBitmap(activity.bitmap);
        // The turn is a change: the turned picture becomes an undo step, as the other tools' work does.
        activity.onEnabledChanged(true);
    }
}
