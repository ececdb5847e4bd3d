/*
 * Base for share popups: a PopupWindow that also handles grid taps. Each constructor call replaces
 * the static handler with one bound to the new popup, so messages sent through BasePopup.handler
 * reach the newest popup.
 */
package cn.pelrito.youtui_template;

import android.app.Activity;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * 分享框基类
 */
public abstract class BasePopup extends PopupWindow implements AdapterView.OnItemClickListener {
	/**
	 * 当前分享框的消息处理：1 积分变化，2 刷新。ShareConfig.release 时置空
	 */
	public static Handler handler;

	protected Activity activity;
	protected int mode;
	protected boolean fullScreen;
	protected BasePopup popup;

	public BasePopup(Activity activity, boolean fullScreen) {
		super(activity);
		this.activity = activity;
		this.fullScreen = fullScreen;
		handler = new PopupRefreshHandler(this);
	}

	/**
	 * 刷新分享框中的平台列表
	 */
	public abstract void refreshAdapters();
}
