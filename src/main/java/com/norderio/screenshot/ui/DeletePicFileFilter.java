package com.norderio.screenshot.ui;

import java.io.File;
import java.io.FileFilter;

/**
 * Selects the pictures of the save directory for the delete grid; the dot-named cache files of
 * the editor and the capture are left out.
 */
final class DeletePicFileFilter implements FileFilter {
    final GallayDeletePicActivity activity;

    DeletePicFileFilter(GallayDeletePicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile() && !file.getName().startsWith(".");
    }
}
