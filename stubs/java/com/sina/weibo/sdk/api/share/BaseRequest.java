/*
 * Stand-in for the Sina Weibo SDK (2.x): a request to the Weibo client; it writes its message into
 * the intent that the client receives.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

public abstract class BaseRequest {
	public String transaction;

	abstract void toIntent(Intent intent);

	static void putObject(Intent intent, BaseMediaObject object) {
		if (object == null) {
			return;
		}
		if (object instanceof ImageObject) {
			intent.putExtra("_weibo_message_image", ((ImageObject) object).imageData);
		} else if (object instanceof TextObject) {
			intent.putExtra("_weibo_message_text", ((TextObject) object).text);
			intent.putExtra("_weibo_message_title", object.title);
			intent.putExtra("_weibo_message_description", object.description);
		}
		if (object.actionUrl != null) {
			intent.putExtra("_weibo_message_action_url", object.actionUrl);
		}
	}
}
