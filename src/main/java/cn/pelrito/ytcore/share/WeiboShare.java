/*
 * Shares ContentData to Weibo through the Weibo SDK and starts Weibo authorization. share() checks
 * the installed client's supported API level. At 10351 or above it picks by content.getCount(): 0
 * sends a combined image-and-text message, 1 sends an image-only message, and any other count
 * sends nothing. Below 10351 it always sends image-only. Both message kinds build their picture
 * with buildImageObject, which falls back to the "loadfail" drawable. authorize() hands the result
 * to WeiboAuthCallback, which receives this instance.
 */
package cn.pelrito.ytcore.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.pelrito.ytcore.ShareController;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.ShareConstants;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class WeiboShare {
	Activity activity;
	private IWeiboShareAPI shareApi;
	Oauth2AccessToken accessToken;
	private ContentData content;
	private com.sina.weibo.sdk.auth.WeiboAuth weiboAuth;

	public WeiboShare(Activity activity, ContentData content) {
		this.activity = activity;
		// The API object is created once per instance with the configured app key and is reused by
		// every send.
		shareApi = WeiboShareSDK.createWeiboAPI(activity, ShareConstants.weiboAppKey);
		this.content = content;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject buildImageObject(ContentData content) {
		ImageObject imageObject = new ImageObject();

		/* 创建并返回图片消息对象 */
		Bitmap bitmap = null;

		// Image source priority is a local file path from getTitle(), otherwise a URL from
		// getExtra() read over the network on the calling thread. URL or read failures are only
		// printed and leave bitmap null.
		if (content != null) {
			if (content.getTitle() != null) {
				bitmap = BitmapFactory.decodeFile(content.getTitle());
			} else if (content.getExtra() != null) {
				URL url;
				try {
					url = new URL(content.getExtra());
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/* 在图片为空或没图的状态下自动加上默认的loadfail图片 */
		bitmap = bitmap == null ? BitmapFactory.decodeResource(
				this.activity.getResources(), ShareController.resources
						.getIdentifier("loadfail", "drawable",
								ShareController.packageName)) : bitmap;
		imageObject.setImageObject(bitmap);
		/* 设置跳转链接 */
		imageObject.actionUrl = content.getUrl();
		// description takes getLoadFailMessage(), the same text that share() uses for the message
		// body.
		imageObject.description = content.getLoadFailMessage();
		return imageObject;
	}

	/**
	 * 此处调用API执行图片消息发送动作。
	 * 
	 * @return 请求是否发送成功
	 */
	private boolean sendImageMessage() {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();

		weiboMessage.mediaObject = buildImageObject(content); // 设置分享的内容为图片消息对象

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求到微博
		return shareApi.sendRequest(request);
	}

	/** 执行分享动作 */
	public final void share() {
		// The client's reported API level is compared against 10351; a client below that takes the
		// else branch.
		if (shareApi.getWeiboAppSupportAPI() >= 10351) {// 客户端支持多消息分享时按分享类型选择
			switch (content.getCount()) {
			case 0: { // 图文同时分享
				/* 创建多消息分享Message */
				WeiboMultiMessage multiMessage = new WeiboMultiMessage();

				/* 创建Image并设置为多消息分享Message的图片 */
				multiMessage.imageObject = buildImageObject(content);

				TextObject textObject = new TextObject();
				textObject.title = content.getShareText();
				textObject.description = content.getDescription();
				String shareMessage = content.getLoadFailMessage();
				// Example: a 150-character message keeps characters 0 to 108 and becomes those 109
				// characters plus "...", 112 in total; 110 characters or fewer pass unchanged.
				if (shareMessage.length() > 110) { // 文字超过110个字符时截断
					shareMessage = shareMessage.substring(0, 109) + "...";
				}
				// The URL is appended directly after the text with no separator, and is also set
				// as actionUrl.
				textObject.text = shareMessage + content.getUrl();
				textObject.actionUrl = content.getUrl();

				multiMessage.textObject = textObject;

				SendMultiMessageToWeiboRequest multiRequest = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				multiRequest.transaction = String.valueOf(System.currentTimeMillis());
				multiRequest.multiMessage = multiMessage;

				// 调用微博客户端执行分享
				shareApi.sendRequest(multiRequest);
				/* 分享图文同时使用 方法结束 */
				break;
			}
			case 1: { // 只分享图片
				sendImageMessage();
				break;
			}
			default:
				break;
			}
		} else {
			sendImageMessage();// 其余情况只分享图片
		}
	}

	/** 发起微博授权，结果交给 WeiboAuthCallback 处理 */
	public final void authorize(String appId, String name) {

		// Each call replaces the previous weiboAuth. The scope string is passed unchanged to the
		// authorization request.
		weiboAuth = new com.sina.weibo.sdk.auth.WeiboAuth(activity,
				ShareConstants.weiboAppKey, ShareConstants.redirectUrl,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// WeiboAuthCallback receives this WeiboShare together with appId and name.
		weiboAuth.anthorize(new WeiboAuthCallback(this, appId, name));
	}
}
