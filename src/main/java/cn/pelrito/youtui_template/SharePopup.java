/*
 * Shows every platform in one grid anchored to the bottom of the activity's window and turns a tap
 * into a share. showPopup builds the view and adapter. refreshAdapters, reached through
 * BasePopup's handler, redraws the grid once it is shown. onItemClick hands the tapped position to
 * ShareDispatcher and closes the popup.
 */
package cn.pelrito.youtui_template;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.pelrito.ytcore.ShareController;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.util.UiUtils;

import java.util.ArrayList;

/**
 * 单页分享框（模式2）：一个格子列出全部平台，位于屏幕底部
 */
public class SharePopup extends BasePopup {
	private ShareConfig provider;
	private ContentData shareData;
	private ArrayList platforms;
	private ShareGridAdapter adapter;

	public SharePopup(Activity context, int mode, boolean fullScreen, ShareConfig provider,
			ContentData shareData, ArrayList platforms) {
		super(context, fullScreen);
		this.mode = mode;
		this.provider = provider;
		this.shareData = shareData;
		this.platforms = platforms;
		// The popup field points at this instance so that the dispatcher is passed the popup
		// itself.
		this.popup = this;
	}

	/**
	 * 显示弹出框
	 */
	public final void showPopup() {
		View view = LayoutInflater.from(activity).inflate(
				ShareController.resources.getIdentifier("yt_share_large_pager", "layout", ShareController.packageName), null);
		GridView grid = (GridView) view.findViewById(ShareController.resources
				.getIdentifier("sharepager_grid", "id", ShareController.packageName));
		adapter = new ShareGridAdapter(activity, platforms, mode);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		// PopupWindow relies on a non-null background to close on outside taps on older platform
		// versions, so an empty drawable is set together with outside-touchable.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(ShareController.resources.getIdentifier(
				"YtShareLargePopupAnim", "style", ShareController.packageName));
		// Anchored to the decor view, so the popup spans the window's width at the bottom edge.
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public final void refreshAdapters() {
		// Before showPopup the adapter is null and a refresh is skipped.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 格子点击：按列表位置分享，分享后关闭
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a network the popup stays open and only a toast is shown.
		if (UiUtils.isNetworkAvailable(activity)) {
			// The position indexes the platform list in grid order.
			new ShareDispatcher(activity).dispatchShare(position, provider, shareData, popup);
			dismiss();
		} else {
			Toast.makeText(activity, "无网络连接，请查看您的网络情况", Toast.LENGTH_SHORT).show();
		}
	}
}
