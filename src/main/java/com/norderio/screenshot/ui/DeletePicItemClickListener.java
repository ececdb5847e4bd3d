/*
 * Toggles one picture's selection in the delete grid. It flips the row's check box, stores the new
 * state by position in selectedFlags and passes the updated count to updateDeleteCount.
 */
package com.norderio.screenshot.ui;

import android.view.View;
import android.widget.AdapterView;

final class DeletePicItemClickListener implements AdapterView.OnItemClickListener {
    final GallayDeletePicActivity activity;

    DeletePicItemClickListener(GallayDeletePicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        GallayDeleteViewHolder deleteViewHolder = (GallayDeleteViewHolder) view.getTag();
        // The count follows the state before the flip: a checked box about to be unchecked lowers
        // it by one.
        if (deleteViewHolder.checkBox.isChecked()) {
            activity.selectedCount--;
        } else {
            activity.selectedCount++;
        }
        deleteViewHolder.checkBox.setChecked(!deleteViewHolder.checkBox.isChecked());
        // Stored by position so the adapter can restore this state when the row's view is reused.
        activity.selectedFlags.set(position, deleteViewHolder.checkBox.isChecked());
        activity.updateDeleteCount(activity.selectedCount);
    }
}
