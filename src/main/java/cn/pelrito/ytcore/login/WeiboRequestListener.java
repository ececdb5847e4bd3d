/*
 * Handles the reply to a Weibo share request. Both outcomes dismiss the progress dialog and finish
 * the given activity. On success it first reports the share with the app id, url and shareTag,
 * then passes the reply text to the share callback inside a ShareText. On exception it calls
 * onError.
 */
package cn.pelrito.ytcore.login;

import android.app.Activity;

import cn.pelrito.point.LogUtil;
import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareText;
import cn.pelrito.ytcore.util.UiUtils;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.ShareConstants;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

final class WeiboRequestListener implements RequestListener {
	private final ShareCallback callback;
	private final String url;
	private final String shareTag;
	private final Activity activity;
	private final ContentData contentData;

	WeiboRequestListener(ShareCallback callback, Activity activity,
			String url, ContentData contentData,
			String shareTag) {
		this.callback = callback;
		this.activity = activity;
		this.url = url;
		this.contentData = contentData;
		this.shareTag = shareTag;
	}

	@Override
	public final void onComplete(String result) {
		UiUtils.dismissProgress();
		// Reports the share before notifying the caller. The flag argument is the inverse of
		// contentData.enabled.
		ShareCallback.reportShare(activity, ShareConstants.appId, 0, url,
				!contentData.enabled, shareTag);
		// callback may be null; reporting and finishing happen either way.
		if(callback != null) {
			LogUtil.log("listener","!=null");
			ShareText st=new ShareText();
			st.setText(result);
			this.callback.onResult(st);
		}
		// Finishing comes after the callback returns, so the callback still sees a live activity.
		activity.finish();
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		UiUtils.dismissProgress();
		if(callback != null) {
			ShareText st=new ShareText();
			st.setText(e.getMessage());
			this.callback.onError();
		}
		activity.finish();
	}
}
