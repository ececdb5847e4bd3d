/*
 * Grid adapter for the delete screen. Each row shows a thumbnail from activity.picPaths and a
 * check box set from activity.selectedFlags at the same position. Rows are reused through a
 * GallayDeleteViewHolder kept in the view's tag. Because the box cannot be clicked, selection
 * changes arrive through the grid's item clicks.
 */
package com.norderio.screenshot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norderio.screenshot.R;

final class GallayDeleteAdapter extends BaseAdapter {
    final GallayDeletePicActivity activity;
    Context context;

    public GallayDeleteAdapter(GallayDeletePicActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (activity.picPaths != null) {
            return activity.picPaths.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (activity.picPaths != null) {
            return activity.picPaths.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GallayDeleteViewHolder deleteViewHolder;
        if (view == null) {
            // A null parent means the inflater applies no layout parameters from the item layout's
            // root.
            view = LayoutInflater.from(context).inflate(R.layout.activity_gallay_delete_item, null);
            deleteViewHolder = new GallayDeleteViewHolder(activity);
            deleteViewHolder.imageView = (ImageView) view.findViewById(R.id.gallay_gridview_item);
            deleteViewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_delete_box);
            view.setTag(deleteViewHolder);
        } else {
            deleteViewHolder = (GallayDeleteViewHolder) view.getTag();
        }
        activity.imageLoader.loadImage((String) getItem(i), deleteViewHolder.imageView);
        // Restored on every bind because a reused row keeps the previous row's check state.
        // selectedFlags needs an entry for each position that picPaths counts.
        deleteViewHolder.checkBox.setChecked(((Boolean) activity.selectedFlags.get(i)).booleanValue());
        // Taps therefore go to the item click handler, which keeps selectedFlags and the count in
        // step with the box.
        deleteViewHolder.checkBox.setClickable(false);
        return view;
    }
}
