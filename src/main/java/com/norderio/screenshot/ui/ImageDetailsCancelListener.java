/*
 * Cancel button handler for the delete dialog on the details screen. It does nothing, so the
 * picture is kept.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class ImageDetailsCancelListener implements DialogInterface.OnClickListener {
    final ImageDetailsActivity activity;

    ImageDetailsCancelListener(ImageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
