package com.norderio.screenshot.ui;

import android.content.DialogInterface;

import com.norderio.screenshot.util.FileUtil;

/**
 * Confirm button of the delete dialog; removes every selected picture.
 */
final class DeletePicConfirmListener implements DialogInterface.OnClickListener {
    final GallayDeletePicActivity activity;

    DeletePicConfirmListener(GallayDeletePicActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Deleting by flag index relies on selectedFlags and picPaths sharing the positions
        // counted by the adapter.
        for (int i2 = 0; i2 < activity.adapter.getCount(); i2++) {
            if (((Boolean) activity.selectedFlags.get(i2)).booleanValue()) {
                FileUtil.deleteFile((String) activity.picPaths.get(i2));
            }
        }
        activity.loadPictures();
        // With no pictures left the screen closes.
        if (activity.picPaths.size() == 0) {
            activity.finish();
        }
    }
}
