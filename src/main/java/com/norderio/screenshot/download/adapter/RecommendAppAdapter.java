/*
 * Adapts a list of DownloadTask items to list rows, reusing row views through a ViewHolder stored
 * as the view's tag. The constructor copies the given list into its own list and casts each
 * element as it goes, so an element that is not a DownloadTask fails there with a
 * ClassCastException. Filling a row's widgets from its task is left to the RecommendLoader.
 */
package com.norderio.screenshot.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.download.DownloadTask;

import java.util.ArrayList;

public final class RecommendAppAdapter extends BaseAdapter {

	private ArrayList items;
	private Context context;
	private LayoutInflater inflater;
	private RecommendLoader loader;

	public RecommendAppAdapter(Context context, ArrayList list, RecommendLoader loader) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.loader = loader;
		items = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			// Because the list is copied, later changes to the caller's list are not seen until a
			// new adapter is built.
			items.add((DownloadTask) (list.get(i)));
		}
	}

	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	public final Object getItem(int i) {
		if (items != null) {
			return (DownloadTask) items.get(i);
		} else {
			return null;
		}
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// A recycled view already carries its holder as its tag, so the four view lookups run only
		// for newly inflated rows.
		if (view == null) {
			view = inflater.inflate(R.layout.simple_applist_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.content_title);
			holder.subtitle = (TextView) view
					.findViewById(R.id.content_subtitle);
			holder.button = (Button) view.findViewById(R.id.content_button);
			holder.icon = (ImageView) view.findViewById(R.id.content_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		DownloadTask task = (DownloadTask) getItem(i);
		this.loader.bind(holder, task);

		return view;
	}
}
