/*
 * Confirm handler that deletes the file at activity.picPath and then closes the single-picture
 * screen.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;

import com.norderio.screenshot.util.FileUtil;

final class ViewSpecDeleteListener implements DialogInterface.OnClickListener {
    final GallayViewSpecActivity activity;

    ViewSpecDeleteListener(GallayViewSpecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // picPath must name the shown picture when the dialog is confirmed.
        FileUtil.deleteFile(activity.picPath);
        activity.finish();
    }
}
