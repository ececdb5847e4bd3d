/*
 * Stand-in for the Sina Weibo SDK (2.x): a text to share.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
