/*
 * Sends form-encoded POST reports to the share record server. report builds the app-start
 * parameters, and post makes the blocking HTTP call on the calling thread; ShareReporter uses post
 * too. The device fields come from ShareController's static fields, so ShareController.initialize
 * has to run first or those values are null.
 */
package cn.pelrito.point;

import android.app.Activity;

import cn.pelrito.ytcore.ShareController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上报应用启动（积分）。在调用者的线程中发送，调用者须在后台线程调用
 */
public final class PointReporter {
	public static void report(Activity activity, String appKey) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appKey", appKey));
		params.add(new BasicNameValuePair("packageName", activity.getPackageName()));
		params.add(new BasicNameValuePair("cardNum", ShareController.cardNum));
		params.add(new BasicNameValuePair("imei", ShareController.imei));
		post("http://share-record.example/activity/appStart", params);
	}

	static void post(String url, List<NameValuePair> params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(url);
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The response is neither read nor checked; only an IOException is treated as a
			// failure.
			httpClient.execute(postMethod);
		} catch (IOException e) {
			// 上报失败只记录，不重试
			LogUtil.log("PointReporter", url + ": " + e);
		}
		// Reached both after success and after a logged IOException, and frees the connections of
		// the client that was created for this one call.
		httpClient.getConnectionManager().shutdown();
	}
}
