/*
 * Receives the Weibo authorization outcome. Cancel and exception show a toast, report to the
 * static callback and finish. Success stores the parsed token on the activity, saves it when the
 * session is valid, and starts WeiboUserInfoThread, which reads that token.
 */
package cn.pelrito.ytcore.login;

import android.os.Bundle;
import android.widget.Toast;

import cn.pelrito.ytcore.util.TokenStore;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

final class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
	final AuthActivity activity;

	WeiboAuthListener(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		Toast.makeText(this.activity, "授权取消", Toast.LENGTH_SHORT).show();
		if(AuthActivity.callback != null) {
			AuthActivity.callback.onCancel(this.activity);
		}
		this.activity.finish();
	}

	@Override
	public void onComplete(Bundle values) {
		this.activity.weiboToken = Oauth2AccessToken.parseAccessToken(values);
		if(this.activity.weiboToken.isSessionValid()) {
			TokenStore.saveToken(this.activity, this.activity.weiboToken);
		}
		// The fetch starts whether or not the session is valid; only saving depends on it.
		new WeiboUserInfoThread(this).start();
	} 

	@Override
	public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
		Toast.makeText(this.activity, "授权错误", Toast.LENGTH_SHORT).show();
		if(AuthActivity.callback != null) {
			AuthActivity.callback.onFailure(this.activity);
		}
		this.activity.finish();
	}
}
