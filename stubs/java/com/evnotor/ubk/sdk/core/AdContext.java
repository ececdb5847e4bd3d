/*
 * Stand-in for the ad SDK's core (com.evnotor.ubk), which did not come with the app: the members
 * UBKAd calls. Ads are not rebuilt here: it keeps the user info and its manager shows nothing.
 */
package com.evnotor.ubk.sdk.core;

import android.content.Context;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.core.bean.UserInfoBean;
import com.evnotor.ubk.sdk.util.Logger;

public class AdContext {
	private static AdContext instance;
	private final Context context;
	private final AdManager adManager = new AdManager();
	private UserInfoBean userInfo;

	private AdContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AdContext getInstance(Context context) {
		if (instance == null) {
			instance = new AdContext(context);
			SdkConfig.sdkStatus = 1;
		}
		return instance;
	}

	public void destory() {
		Logger.debug("AdContext", "destory");
		SdkConfig.sdkStatus = 0;
		instance = null;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public AdManager getAdManager() {
		return adManager;
	}
}
