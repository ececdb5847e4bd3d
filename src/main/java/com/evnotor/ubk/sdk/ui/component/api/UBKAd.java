/*
 * Static entry point to the ad SDK, holding the single AdContext for the process. initialize must
 * run first. Until then destory, onAdEvent and requestAd find adContext null and do nothing.
 * requestAd also stops early when ads are excluded or SdkConfig.sdkStatus is 0.
 */
package com.evnotor.ubk.sdk.ui.component.api;

import android.app.Application;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.util.Logger;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.bean.UserInfoBean;

public class UBKAd {
	public static AdContext adContext = null;

	/**
	 * Process-wide switch set by setAdExcluded; when true, requestAd returns before any other
	 * check.
	 */
	private static boolean excluded = false;

	
	
	public static void destory() {
		Logger.debug("UBKAd", "destory");
		if(adContext != null) {
			adContext.destory();
		}
	}
	
	public static void initialize(Application context) {
		Logger.debug("UBKAd", "Initialize");
		adContext = AdContext.getInstance(context);
	}

	/**
	 * 此方法用于记录用户的一些基本信息，比如修改了个人信息后，调此方法重新记录信息
	 * <br />
	 * 修改用户基本信息
	 */
	public static void onAdEvent(UserInfoBean userInfo) {
		Logger.debug("UBKAd", "onAdEvent");
		if(adContext != null) {
			if(userInfo != null)
				adContext.setUserInfo(userInfo.clone());
		}
	}

	/**
	 * 请求广告位，此方法用于请求展示广告
	 */
	public static void requestAd(AdRequest adReq) {
		Logger.debug("UBKAd", "requestAd");
		if(excluded == true)
			return;
		
		if(SdkConfig.sdkStatus != 0) {
			if(adContext != null && adContext.getAdManager()!= null)
				adContext.getAdManager().showAd(adReq);
		}
	}

	/**
	 * 设定是否在当前应用中排除广告请求
	 * 
	 * @param exclude
	 *            <br />
	 *            true:排除广告请求<br />
	 *            false:不排除广告请求
	 */
	public static void setAdExcluded(boolean exclude) {
		excluded = exclude;
	}

	/**
	 * 设置调试模式
	 * 
	 * @param debug
	 *            <br>
	 *            true/false
	 */
	public static void setDebug(boolean debug) {
		SdkConfig.debugMode = debug;
	}
}
