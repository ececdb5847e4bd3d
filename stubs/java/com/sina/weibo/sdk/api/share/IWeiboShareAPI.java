/*
 * Stand-in for the Sina Weibo SDK (2.x): the share API that talks to the Weibo client.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	/** The API level of the installed Weibo client, -1 without one. */
	int getWeiboAppSupportAPI();

	/** Hands the request to the Weibo client; false without one. */
	boolean sendRequest(BaseRequest request);
}
