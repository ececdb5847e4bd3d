/*
 * Opens a banner's target when it is tapped: either a web page in WebViewActivity or an app
 * download, which goes to the settings page's download dialog.
 */
package com.norderio.screenshot.ui;

import android.content.Intent;
import android.view.View;

import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.model.Banner;

/**
 * Sub 广告区域点击监听
 */
final class BannerClickListener implements View.OnClickListener {
    final SettingsPage activity;
    private final Banner item;
    
    BannerClickListener(SettingsPage activity, Banner banner) {
		this.activity = activity;
		this.item = banner;
	}


	@Override
	public final void onClick(View view) {
        // Type 0 passes the link under "extra_url". Type 1 acts only when the app is non-null, and
        // any other type does nothing.
        if (item.getType() == 0) { // 网页
            Intent intent = new Intent(activity.activity, WebViewActivity.class);
            intent.putExtra("extra_url", item.getLinkUrl());
            activity.activity.startActivity(intent);
        } else if (item.getType() == 1 && item.getApp() != null) { // App
            DownloadTask app = item.getApp();
            // 设置下载目录
            app.setDirectory(activity.downloadManager.getDownloadDir());
            // The download directory is set on the task before the dialog receives it.
            activity.showDownloadDialog(app);
        }
	}
}
