/*
 * Stand-in for the Tencent QQ SDK: login and sharing to QQ and QZone. The QQ app and its servers are
 * not rebuilt: each call answers on the main thread as QQ does when the user goes through with it,
 * from the request's own values (the token from the app id and scope, the share answer from the
 * shared fields).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		this.token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openId = Integer.toHexString(token.getAppId().hashCode()).toUpperCase();
		String accessToken = Integer.toHexString((token.getAppId() + scope).hashCode()).toUpperCase();
		token.setAccessToken(accessToken, "7776000");
		token.setOpenId(openId);
		JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", openId);
			answer.put("access_token", accessToken);
			answer.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(listener, answer);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shareAnswer(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shareAnswer(params, listener);
	}

	private static void shareAnswer(Bundle params, IUiListener listener) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			for (String key : params.keySet()) {
				answer.put(key, String.valueOf(params.get(key)));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(listener, answer);
	}

	/** Delivers an answer on the main thread, as the SDK does after QQ returns. */
	private static void answer(final IUiListener listener, final Object response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
