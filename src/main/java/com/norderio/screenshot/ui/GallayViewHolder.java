/*
 * Keeps one gallery row's ImageView so a reused row view skips the lookup.
 */
package com.norderio.screenshot.ui;

import android.widget.ImageView;

final class GallayViewHolder {
    final GallayActivity activity;
    ImageView imageView;

    GallayViewHolder(GallayActivity activity) {
        this.activity = activity;
    }
}
