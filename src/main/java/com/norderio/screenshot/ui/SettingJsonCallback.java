package com.norderio.screenshot.ui;

import java.util.List;

import org.json.JSONObject;

import com.a.a.a.i;
import com.norderio.screenshot.model.Banner;
import com.norderio.screenshot.parser.BannerParser;

/**
 * Setting-sub 中拉取广告回调数据
 */
final class SettingJsonCallback extends i {
	final SettingSubActivity activity;
	SettingJsonCallback(final SettingSubActivity settingOtherActivity) {
		this.activity = settingOtherActivity;
	}

	@Override
	public final void a(JSONObject response) {
		List<Banner> adList = BannerParser.parseBanners(response);

		List dotView = SettingSubActivity.createBannerViews(activity, adList);

		activity.adPager.setViews(dotView); // 更新列表
		activity.adPager.restart(); // 重启Pager
		activity.adDots.setCount(adList.size());
	}
}
