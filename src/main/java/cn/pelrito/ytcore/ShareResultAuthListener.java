/*
 * Auth callback for sharing with a reported result. On success it starts ShareActivity for a
 * result, passing the platform and URLs as intent extras and the content and callback through
 * ShareActivity's static fields. Failure and cancel each show a short toast.
 */
package cn.pelrito.ytcore;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.activity.ShareActivity;
import cn.pelrito.ytcore.login.AuthCallback;

final class ShareResultAuthListener implements AuthCallback {
	final ShareController controller;
	private final ContentData content;
	private final ShareCallback listener;
	private final Platform platform;
	private final String realUrl;
	private final String shortUrl;
    
	ShareResultAuthListener(ShareController controller, Platform platform, ContentData content, ShareCallback listener, String shortUrl,
			String realUrl) {
		this.controller=controller;
		this.platform = platform;
		this.content = content;
		this.listener = listener;
		this.shortUrl = shortUrl;
		this.realUrl = realUrl;
		
	}

	@Override
	public final void onSuccess(Activity activity) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("platform", platform);
		// These static fields are shared by every launch, so they must be set before
		// startActivityForResult, and a later launch overwrites them.
		ShareActivity.contentData=content;
		ShareActivity.callback=listener;
		intent.putExtra("shortUrl",shortUrl);
		intent.putExtra("realUrl",realUrl);
		// Request code 0 reaches the host activity's onActivityResult when ShareActivity finishes.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public final void onFailure(Activity activity) {
		Toast.makeText(activity, "授权失败...", Toast.LENGTH_SHORT).show();

	}

	@Override
	public final void onCancel(Activity activity) {
		Toast.makeText(activity, "授权取消...", Toast.LENGTH_SHORT).show();
	}

}
