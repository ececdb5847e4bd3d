/*
 * Stand-in for the Sina Weibo SDK (2.x): a single-object message.
 */
package com.sina.weibo.sdk.api;

public final class WeiboMessage {
	public BaseMediaObject mediaObject;
}
