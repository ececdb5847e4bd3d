/*
 * Stand-in for the Sina Weibo SDK (2.x): a request carrying one object.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	@Override
	void toIntent(Intent intent) {
		putObject(intent, message == null ? null : message.mediaObject);
	}
}
