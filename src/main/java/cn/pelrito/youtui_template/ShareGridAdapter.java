package cn.pelrito.youtui_template;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrito.ytcore.DeviceInfo;

import java.util.ArrayList;

/**
 * 分享框中的平台格子：图标与名称，按平台名称查找 yt_<平台名小写> 的图片和文字
 */
public final class ShareGridAdapter extends BaseAdapter {
	private final Activity activity;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					DeviceInfo.resources.getIdentifier("yt_share_grid_item", "layout", DeviceInfo.packageName),
					parent, false);
		}
		String name = "yt_" + ((String) platforms.get(position)).toLowerCase();
		ImageView icon = (ImageView) convertView.findViewById(DeviceInfo.resources
				.getIdentifier("yt_share_grid_item_icon", "id", DeviceInfo.packageName));
		TextView text = (TextView) convertView.findViewById(DeviceInfo.resources
				.getIdentifier("yt_share_grid_item_name", "id", DeviceInfo.packageName));
		icon.setImageResource(DeviceInfo.resources.getIdentifier(name, "drawable", DeviceInfo.packageName));
		text.setText(DeviceInfo.resources.getIdentifier(name, "string", DeviceInfo.packageName));
		return convertView;
	}
}
