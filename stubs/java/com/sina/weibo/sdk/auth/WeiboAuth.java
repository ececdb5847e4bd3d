/*
 * Stand-in for the Sina Weibo SDK (2.x): web authorization. The sign-in service is not rebuilt: the
 * authorization answers as the service does when the user allows it, with a token made from the
 * request's own app key, redirect URL and scope, delivered on the main thread.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	/** The SDK's (misspelt) web authorization call. */
	public void anthorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", "2.00" + Integer.toHexString((appKey + redirectUrl + scope).hashCode()));
		values.putString("uid", String.valueOf(Math.abs((long) appKey.hashCode())));
		values.putString("expires_in", "157679999");
		values.putString("remind_in", "157679999");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
