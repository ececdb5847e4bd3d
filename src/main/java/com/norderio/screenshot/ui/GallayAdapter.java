/*
 * Grid adapter that shows the gallery activity's picture paths as thumbnails. Count and items are
 * read live from activity.picPaths, and a null list gives an empty grid. Row views are reused
 * through a GallayViewHolder kept in the view's tag, and each thumbnail is handed to the
 * activity's imageLoader by path.
 */
package com.norderio.screenshot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norderio.screenshot.R;

final class GallayAdapter extends BaseAdapter {
    final GallayActivity activity;
    Context context;

    public GallayAdapter(GallayActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the grid asks for no items.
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
        // The position is used as the id, so an id follows the row's place, not its picture.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GallayViewHolder viewHolder;
        if (view == null) {
            // With a null parent, the inflater does not apply the layout parameters declared on
            // the item layout's root.
            view = LayoutInflater.from(context).inflate(R.layout.activity_gallay_item, null);
            viewHolder = new GallayViewHolder(activity);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.gallay_gridview_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GallayViewHolder) view.getTag();
        }
        // Called for reused views as well, because a recycled ImageView still shows the previous
        // row's picture.
        activity.imageLoader.loadImage((String) getItem(i), viewHolder.imageView);
        return view;
    }
}
