/*
 * Opens the picture details screen for a tapped gallery item. The whole path list and the tapped
 * position are passed as intent extras.
 */
package com.norderio.screenshot.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class GallayItemClickListener implements AdapterView.OnItemClickListener {
    final GallayActivity activity;

    GallayItemClickListener(GallayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(activity, ImageDetailsActivity.class);
        // The receiving screen must read these same two keys, and the index refers to a position
        // in this same list.
        intent.putStringArrayListExtra("intent_extra_pic_arraylist", activity.picPaths);
        intent.putExtra("intent_extra_pic_index", position);
        activity.startActivity(intent);
    }
}
