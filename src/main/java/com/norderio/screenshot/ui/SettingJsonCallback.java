/*
 * Handles a successful banner request: the JSON is parsed into banners, the pager's pages are
 * rebuilt and auto-scroll is restarted. The dot count follows the size of the parsed list, so
 * three banners give three dots.
 */
package com.norderio.screenshot.ui;

import java.util.List;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.norderio.screenshot.model.Banner;
import com.norderio.screenshot.parser.BannerParser;

/**
 * Setting-sub 中拉取广告回调数据
 */
final class SettingJsonCallback extends JsonHttpResponseHandler {
	final SettingsPage activity;
	SettingJsonCallback(final SettingsPage activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(JSONObject response) {
		List<Banner> adList = BannerParser.parseBanners(response);

		activity.adPager.setPages(activity.buildAdViews(adList)); // 更新列表
		activity.adPager.startAutoScroll(); // 重启Pager
		activity.adDots.setCount(adList.size());
	}
}
