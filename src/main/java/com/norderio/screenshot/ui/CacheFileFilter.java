/*
 * Chooses which entries of the save folder the cache cleaner offers for deletion.
 */
package com.norderio.screenshot.ui;

import com.norderio.screenshot.util.LogUtil;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {
    final ClearCacheRunnable runnable;

    CacheFileFilter(ClearCacheRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final boolean accept(File file) {
        LogUtil.debug("EditPicActivity", "fileName:" + file.getName() + ",len:" + file.getName().length());
        // Accepts names longer than six characters except ".cache_fb". For example, "a.png" (5) is
        // kept and "shot_1.png" (10) is accepted.
        return file.getName().length() > 6 && !file.getName().equals(".cache_fb");
    }
}
