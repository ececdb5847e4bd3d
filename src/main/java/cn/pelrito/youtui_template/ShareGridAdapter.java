/*
 * Adapter for the share popup's platform grid. Each item is a platform name string, and getView
 * finds every resource from that name in the host app through ShareController.resources and
 * packageName. ShareController.initialize must therefore have run before the grid is shown.
 */
package cn.pelrito.youtui_template;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrito.ytcore.ShareController;

import java.util.ArrayList;

/**
 * 分享框中的平台格子：图标与名称，按平台名称查找 yt_<平台名小写> 的图片和文字
 */
public final class ShareGridAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * The platform name strings, stored as the caller's list rather than a copy, so edits to it
	 * show after notifyDataSetChanged.
	 */
	private final ArrayList platforms;

	/**
	 * @param mode	分享框类型（各类型的格子相同）
	 */
	public ShareGridAdapter(Activity activity, ArrayList platforms, int mode) {
		this.activity = activity;
		this.platforms = platforms;
	}

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return platforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused; only when none is given is a new one inflated from the host's
		// yt_share_grid_item layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					ShareController.resources.getIdentifier("yt_share_grid_item", "layout", ShareController.packageName),
					parent, false);
		}
		// The name is prefixed and lowercased, so a name "QQ" would give yt_qq, which is then
		// looked up both as a drawable and as a string.
		String name = "yt_" + ((String) platforms.get(position)).toLowerCase();
		ImageView icon = (ImageView) convertView.findViewById(ShareController.resources
				.getIdentifier("yt_share_grid_item_icon", "id", ShareController.packageName));
		TextView text = (TextView) convertView.findViewById(ShareController.resources
				.getIdentifier("yt_share_grid_item_name", "id", ShareController.packageName));
		// getIdentifier returns 0 when the host has no resource with that name and type.
		icon.setImageResource(ShareController.resources.getIdentifier(name, "drawable", ShareController.packageName));
		text.setText(ShareController.resources.getIdentifier(name, "string", ShareController.packageName));
		return convertView;
	}
}
