/*
 * Stand-in for the Sina Weibo SDK (2.x): the fields every shared object carries.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
	public String actionUrl;
	public String title;
	public String description;
}
