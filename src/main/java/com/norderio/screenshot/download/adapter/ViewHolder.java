/*
 * Holds one row's icon, two text views and action button, which RecommendLoader fills.
 */
package com.norderio.screenshot.download.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	public ImageView icon;
	public TextView title;
	public TextView subtitle;
	public Button button;
}
