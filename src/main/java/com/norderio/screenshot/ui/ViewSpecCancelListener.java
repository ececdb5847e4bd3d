/*
 * Cancel button handler for the delete dialog on the single-picture view. It does nothing, so the
 * file stays.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class ViewSpecCancelListener implements DialogInterface.OnClickListener {
    final GallayViewSpecActivity activity;

    ViewSpecCancelListener(GallayViewSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
