package cn.pelrito.ytcore;

import android.content.Context;

import cn.pelrito.point.ShareReporter;

/**
 * 分享回调接口
 * 
 */
public abstract class ShareCallback {

	/**
	 * 分享开始
	 */
	public abstract void onStart();

	/**
	 * 分享结果回调
	 * 
	 * @param shareText
	 *            分享后的返回结果内容
	 */
	public abstract void onResult(ShareText shareText);

	/**
	 * 分享出错回调
	 */
	public abstract void onError();

	/**
	 * 分享后上报
	 * 
	 * @param context
	 *            上下文对象
	 * @param appId
	 *            appid
	 * @param channelId
	 *            分享类型
	 * @param shareUrl
	 *            分享链接
	 * @param isSuccess
	 *            上报的标志
	 * @param searchTaskId
	 *            任务id
	 */
	public static final void reportShare(Context context, String appId, int channelId,
			String shareUrl, Boolean isSuccess, String searchTaskId) {

		// isSuccess must not be null. Unboxing a null Boolean throws NullPointerException before
		// anything is reported.
		ShareReporter.report(context, appId, channelId, shareUrl, isSuccess.booleanValue(), searchTaskId);
	}

}
