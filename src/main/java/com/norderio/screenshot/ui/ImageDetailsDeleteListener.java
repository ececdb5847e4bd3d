/*
 * Confirm handler that deletes the file at the activity's current path and then closes the details
 * screen.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

import com.norderio.screenshot.util.FileUtil;

final class ImageDetailsDeleteListener implements DialogInterface.OnClickListener {
    final ImageDetailsActivity activity;

    ImageDetailsDeleteListener(ImageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // currentPath must point to the shown picture before this dialog is confirmed.
        FileUtil.deleteFile(activity.currentPath);
        activity.finish();
    }
}
