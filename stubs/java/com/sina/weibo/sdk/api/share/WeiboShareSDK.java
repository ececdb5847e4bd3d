/*
 * Stand-in for the Sina Weibo SDK (2.x): makes the share API. The Weibo client (package
 * com.sina.weibo) is the device's part: when it is installed, a request is started as an intent to
 * it, holding the request's own text, picture and link.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class WeiboShareSDK {
	static final String WEIBO_PACKAGE = "com.sina.weibo";
	/** The level this SDK speaks, reported for an installed client (multi-message shares need 10351). */
	static final int SUPPORT_API = 10351;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareApi(context, appKey);
	}

	private static final class ShareApi implements IWeiboShareAPI {
		private final Context context;
		private final String appKey;

		ShareApi(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		private boolean isClientInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return isClientInstalled() ? SUPPORT_API : -1;
		}

		@Override
		public boolean sendRequest(BaseRequest request) {
			if (!isClientInstalled()) {
				return false;
			}
			Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
			intent.setPackage(WEIBO_PACKAGE);
			intent.putExtra("_weibo_appKey", appKey);
			intent.putExtra("_weibo_transaction", request.transaction);
			request.toIntent(intent);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
	}
}
