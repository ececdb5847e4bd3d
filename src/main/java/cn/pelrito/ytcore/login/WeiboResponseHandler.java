/*
 * Adapts the async HTTP library's string callbacks to the Weibo SDK's RequestListener.
 */
package cn.pelrito.ytcore.login;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 把微博开放接口的 HTTP 回应交给 RequestListener：成功时是回应的内容，失败时是错误信息
 */
final class WeiboResponseHandler extends AsyncHttpResponseHandler {
	private final RequestListener listener;

	WeiboResponseHandler(RequestListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onSuccess(String response) {
		listener.onComplete(response);
	}

	@Override
	public final void onFailure(Throwable error, String response) {
		// The failure text is the response body when there is one, and otherwise the error's
		// string, for example for a timeout with no body.
		listener.onWeiboException(new WeiboException(response != null ? response : String.valueOf(error)));
	}
}
