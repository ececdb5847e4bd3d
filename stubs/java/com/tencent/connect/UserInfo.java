/*
 * Stand-in for the Tencent QQ SDK: the user-info open API. It answers from the token it is given
 * (the open id names the user), as the service does for a valid token.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("nickname", "QQ " + token.getOpenId());
			answer.put("gender", "男");
			answer.put("figureurl_qq_1", "qq-figure/" + token.getAppId() + "/" + token.getOpenId());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
	}
}
