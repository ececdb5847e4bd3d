/*
 * Shares content through the Tencent SDK. The platform string selects either a local image share
 * to QQ or a text, link and image share to Qzone. Both report to a QqShareListener built from this
 * object, which can read the callback and links from its fields.
 */
package cn.pelrito.ytcore.share;

import android.app.Activity;
import android.os.Bundle;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.ShareConstants;

import java.util.ArrayList;

/**
 * 分享到QQ（本地图片）或QQ空间（图文链接），结果交给 QqShareListener
 */
public final class QqShare {
	final Activity activity;
	// "QQ" 或 "Qzone"
	final String platform;
	final ContentData contentData;
	final ShareCallback callback;
	final String shareUrl;
	final String shareExtra;

	public QqShare(Activity activity, String platform, ContentData contentData, ShareCallback callback,
			String shareUrl, String shareExtra) {
		this.activity = activity;
		this.platform = platform;
		this.contentData = contentData;
		this.callback = callback;
		this.shareUrl = shareUrl;
		this.shareExtra = shareExtra;
	}

	/** 执行分享动作 */
	public final void share() {
		com.tencent.tauth.Tencent tencent = com.tencent.tauth.Tencent.createInstance(ShareConstants.qqAppId, activity);
		Bundle params = new Bundle();
		// Any platform string other than exactly "QQ" takes the Qzone branch.
		if ("QQ".equals(platform)) {
			// 纯图片分享：req_type 5，本地图片路径
			params.putInt("req_type", 5);
			// The content's title field holds the local image path here.
			params.putString("imageLocalUrl", contentData.getTitle());
			tencent.shareToQQ(activity, params, new QqShareListener(this));
		} else {
			// 图文分享：req_type 1，标题、摘要、链接和图片
			ArrayList<String> images = new ArrayList<String>();
			images.add(contentData.getTitle());
			params.putInt("req_type", 1);
			params.putString("title", contentData.getShareText());
			params.putString("summary", contentData.getLoadFailMessage());
			// shareUrl is the link passed in; ShareController sets it to the original url.
			params.putString("targetUrl", shareUrl);
			params.putStringArrayList("imageUrl", images);
			tencent.shareToQzone(activity, params, new QqShareListener(this));
		}
	}
}
