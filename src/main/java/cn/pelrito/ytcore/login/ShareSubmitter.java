/*
 * Posts the edited text and image as a status upload to the Weibo open API, using the token saved
 * by TokenStore, and reports the result to a WeiboRequestListener. The result arrives
 * asynchronously through WeiboResponseHandler, which the static field keeps alive until then.
 */
package cn.pelrito.ytcore.login;

import android.app.Activity;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.util.TokenStore;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 分享编辑页的提交：用保存的新浪微博授权发一条带图片的微博
 */
public final class ShareSubmitter {
	/** 网络库只弱引用回应处理器，由这里持有到结果返回 */
	private static WeiboResponseHandler pendingHandler;

	/**
	 * @param activity	分享编辑页，结束时关闭
	 * @param content	分享内容（编辑后的文字在 loadFailMessage，图片路径在 title）
	 * @param callback	分享回调
	 * @param url	分享链接，附在文字后
	 * @param extra	随分享上报的原链接
	 */
	public static void submit(Activity activity, ContentData content, ShareCallback callback, String url, String extra) {
		WeiboRequestListener listener = new WeiboRequestListener(callback, activity, url, content, extra);
		RequestParams params = new RequestParams();
		params.put("access_token", TokenStore.readToken(activity).getToken());
		// The link is appended with no separator, and a null url adds nothing: text "hi" with url
		// u becomes "hiu".
		params.put("status", content.getLoadFailMessage() + (url == null ? "" : url));
		try {
			// A missing image file fails through the listener, and no request is sent.
			params.put("pic", new File(content.getTitle()));
		} catch (FileNotFoundException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
			return;
		}
		// 结果在主线程回到 listener
		pendingHandler = new WeiboResponseHandler(listener);
		new AsyncHttpClient().post("https://api.weibo.com/2/statuses/upload.json", params, pendingHandler);
	}
}
