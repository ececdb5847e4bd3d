/*
 * Stand-in for the Sina Weibo SDK (2.x): a message of a text and a picture.
 */
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
