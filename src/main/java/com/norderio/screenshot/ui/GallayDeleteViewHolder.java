/*
 * Keeps the thumbnail and check box of one delete-grid row, so a reused row view is rebound
 * without looking them up again.
 */
package com.norderio.screenshot.ui;

import android.widget.CheckBox;
import android.widget.ImageView;

final class GallayDeleteViewHolder {
    final GallayDeletePicActivity activity;
    CheckBox checkBox;
    ImageView imageView;

    GallayDeleteViewHolder(GallayDeletePicActivity activity) {
        this.activity = activity;
    }
}
