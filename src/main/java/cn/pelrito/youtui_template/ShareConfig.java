/*
 * Holds the settings for one share dialog: the host activity, a mode number, the content to share,
 * callbacks and content per platform, and an ordered platform list seeded from
 * ShareConstants.DEFAULT_PLATFORMS. show() picks a popup class by mode and passes it this object,
 * the content and the list, and ShareDispatcher later maps tapped cells back to platforms through
 * getPlatformIndex. initialize sets up ShareController and registers ShareEventHandler with
 * PointManager, and release clears PointManager and BasePopup.handler.
 */
package cn.pelrito.youtui_template;

import android.app.Activity;
import android.content.Context;

import cn.pelrito.point.PointManager;
import cn.pelrito.ytcore.ShareController;
import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.content.ShareConstants;

import java.util.ArrayList;
import java.util.HashMap;

public final class ShareConfig {
	private Activity activity;
	private int mode;
	private ContentData shareData;
	private HashMap callbacks = new HashMap();
	/**
	 * Per-platform content read by getShareContent; ShareDispatcher prefers an entry here over the
	 * content it is handed.
	 */
	private HashMap shareContents = new HashMap();
	private ArrayList platforms = new ArrayList();
	private boolean fullScreen;

/**
 * @Description:方法说明——设置分享对话框参数
 * @param activity	Activity
 * @param mode	分享对话框类型
 */
	public ShareConfig(Activity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
		this.fullScreen = false;
		// The order of this list fixes each platform's index, and the dialog cells are matched
		// against that index.
		this.platforms.addAll(ShareConstants.DEFAULT_PLATFORMS);
	}

/**
 * @Description:方法说明——初始化
 * @param activity
 */
	public static void initialize(Activity activity) {
		ShareController.initialize(activity);
		PointManager.setListener(new ShareEventHandler());
	}
	
/**
 * @Description:方法说明——释放资源
 * @param context	Activity
 */
	public static void release(Context context){
		PointManager.release(context);
		// With the handler null, ShareEventHandler.onPointChanged stops posting point updates.
		BasePopup.handler = null;
	}
	
/**
 * @Description:方法说明——获取平台在列表中的位置
 * @param platform	Platform类型
 */
	public final int getPlatformIndex(Platform platform) {
		// The list holds platform names, so the platform is converted first; the result is -1 when
		// that name is not in the list.
		return this.platforms.indexOf(Platform.getPlatformName(platform));
	}
	
/**
 * @Description:方法说明——按类型显示分享对话框
 */
	public final void show() {
		// Modes 0, 3 and 4 open a ViewPagerPopup and mode 2 opens a SharePopup; any other value,
		// such as 1, shows nothing.
		if (this.mode == 0) {
			new ViewPagerPopup(this.activity, this.mode, this.fullScreen, this, this.shareData, this.platforms).showPopup();
		} else if (this.mode == 2) {
			new SharePopup(this.activity, this.mode, this.fullScreen, this, this.shareData, this.platforms).showPopup();
		} else if (this.mode == 3) {
			new ViewPagerPopup(this.activity, this.mode, this.fullScreen, this, this.shareData, this.platforms).showPopup();
		} else if (mode == 4) {
			new ViewPagerPopup(this.activity, this.mode, this.fullScreen, this, this.shareData, this.platforms).showPopup();
		}
	}
	
/**
 * @Description:方法说明——配置分享内容
 */
	public final void setShareData(ContentData shareData) {
		this.shareData = shareData;
	}
	
/**
 * @Description:方法说明——设置传给对话框的回调
 */
	public final void setCallback(Platform platform, ShareCallback callback) {
		// A later call for the same platform replaces the earlier callback.
		this.callbacks.put(platform, callback);
	}

	public final ContentData getShareContent(Platform platform) {
		return (ContentData) this.shareContents.get(platform);
	}

	public final ShareCallback getCallback(Platform platform) {
		return (ShareCallback) this.callbacks.get(platform);
	}
}
