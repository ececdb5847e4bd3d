/*
 * Receives the Weibo SDK's authorization result for a WeiboShare. A valid token is stored on the
 * share object and persisted through TokenStore, and then share runs again. An invalid token, an
 * error or a cancel only shows a toast.
 */
package cn.pelrito.ytcore.share;

import android.os.Bundle;
import android.widget.Toast;

import cn.pelrito.ytcore.util.TokenStore;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * WeiboShare.authorize 的授权结果：授权成功后保存授权并分享
 */
final class WeiboAuthCallback implements WeiboAuthListener {
	final WeiboShare weiboShare;
	private final String appId;
	private final String name;

	WeiboAuthCallback(WeiboShare weiboShare, String appId, String name) {
		this.weiboShare = weiboShare;
		this.appId = appId;
		this.name = name;
	}

	@Override
	public final void onComplete(Bundle values) {
		// Stored on the WeiboShare before the validity check, so even an invalid token replaces
		// the previous one.
		weiboShare.accessToken = Oauth2AccessToken.parseAccessToken(values);
		if (weiboShare.accessToken.isSessionValid()) {
			// Persisted first so that later submits from the editing screen can read it back
			// through TokenStore.
			TokenStore.saveToken(weiboShare.activity, weiboShare.accessToken);
			weiboShare.share();
		} else {
			Toast.makeText(weiboShare.activity, "授权失败...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		Toast.makeText(weiboShare.activity, "授权失败...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onCancel() {
		Toast.makeText(weiboShare.activity, "授权取消...", Toast.LENGTH_SHORT).show();
	}
}
