/*
 * Confirm handler that deletes every selected picture's file, reloads the list and closes the
 * screen once no pictures are left.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

import com.norderio.screenshot.util.FileUtil;

final class DeletePicConfirmListener implements DialogInterface.OnClickListener {
    final GallayDeletePicActivity activity;

    DeletePicConfirmListener(GallayDeletePicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // selectedFlags and picPaths are read by the same row position, so both need at least
        // adapter.getCount() entries.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (((Boolean) activity.selectedFlags.get(i)).booleanValue()) {
                FileUtil.deleteFile((String) activity.picPaths.get(i));
            }
        }
        // The list is reloaded only after the loop, so positions do not shift while files are
        // being deleted.
        activity.loadPictures();
        if (activity.picPaths.size() == 0) {
            activity.finish();
        }
    }
}
