/*
 * Deletes the accepted entries of the configured save folder in one pass, then clears
 * ScreenShotService.shotLocked.
 */
package com.norderio.screenshot.ui;

import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;

final class ClearCacheRunnable implements Runnable {
    final EditPicActivity activity;

    ClearCacheRunnable(EditPicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String str = PrefsUtil.getSavePath(activity.getApplicationContext());
        // A missing folder skips the listing and deletion steps entirely.
        if (FileUtil.exists(str)) {
            // Only the folder's direct entries are listed and filtered; subfolders are not
            // searched.
            for (File file : new File(str).listFiles(new CacheFileFilter(this))) {
                // Each entry must also pass FileUtil.canDelete before it is deleted.
                if (FileUtil.canDelete(file)) {
                    file.delete();
                }
            }
        }
        // The lock is released whether or not there was a folder to clean.
        ScreenShotService.shotLocked = false;
    }
}
