package com.norderio.screenshot.ui;

import java.io.File;
import java.io.FileFilter;

/**
 * Selects the pictures of the save directory for the gallery; the dot-named cache files of the
 * editor and the capture are left out.
 */
final class PicFileFilter implements FileFilter {
    final GallayActivity activity;

    PicFileFilter(GallayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile() && !file.getName().startsWith(".");
    }
}
