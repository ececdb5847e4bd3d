/*
 * Auth callback that, on success, opens ShareActivity with the short URL, real URL and platform as
 * intent extras. Failure and cancel do nothing, so the user gets no feedback in those cases.
 */
package cn.pelrito.ytcore;

import android.app.Activity;
import android.content.Intent;

import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.activity.ShareActivity;
import cn.pelrito.ytcore.login.AuthCallback;

final class ShareLinkAuthListener implements AuthCallback {
	final ShareController controller;
	private final String shortUrl;
	private final String realUrl;
	private final Platform platform;

	ShareLinkAuthListener(ShareController controller, String shortUrl, String realUrl, Platform platform) {
		this.controller=controller;
		this.shortUrl = shortUrl;
		this.realUrl = realUrl;
		this.platform = platform;
	}

	@Override
	public final void onSuccess(Activity activity) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("shortUrl", this.shortUrl);
		intent.putExtra("realUrl", this.realUrl);
		intent.putExtra("platform", this.platform);
		// Plain startActivity, so no result comes back to the caller, unlike the
		// startActivityForResult path in ShareResultAuthListener.
		activity.startActivity(intent);
	}

	@Override
	public final void onFailure(Activity activity) {
	}

	@Override
	public final void onCancel(Activity activity) {
	}
}
