/*
 * Cancel button handler for the delete-pictures dialog. It does nothing, so the selection and
 * files stay as they are.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class DeletePicCancelListener implements DialogInterface.OnClickListener {
    final GallayDeletePicActivity activity;

    DeletePicCancelListener(GallayDeletePicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
