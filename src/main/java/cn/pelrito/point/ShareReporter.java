/*
 * Reports a completed share with the app, channel, link, success flag, task id and device fields.
 * The parameter list is built on the calling thread. A new thread per call then sends it through
 * PointReporter.post, so a caller on the main thread is not blocked by the network.
 */
package cn.pelrito.point;

import android.content.Context;

import cn.pelrito.ytcore.ShareController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 分享成功后上报：应用、平台渠道、分享链接与任务 id，在后台线程发送
 */
public final class ShareReporter {
	public static void report(Context context, String appId, int channelId, String shareUrl,
			boolean isSuccess, String searchTaskId) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("packageName", context.getPackageName()));
		params.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
		params.add(new BasicNameValuePair("shareUrl", shareUrl));
		// The flag is sent as the text true or false.
		params.add(new BasicNameValuePair("isSuccess", Boolean.toString(isSuccess)));
		params.add(new BasicNameValuePair("searchTaskId", searchTaskId));
		params.add(new BasicNameValuePair("cardNum", ShareController.cardNum));
		params.add(new BasicNameValuePair("imei", ShareController.imei));
		// The list is final so the anonymous thread can capture it; nothing changes it after this
		// point.
		new Thread() {
			@Override
			public void run() {
				PointReporter.post("http://share-record.example/activity/sharePoint", params);
			}
		}.start();
	}
}
