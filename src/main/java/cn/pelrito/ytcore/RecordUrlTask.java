/*
 * Sends one share record to a remote server as a form-encoded HTTP POST on its own thread, which
 * starts when start() is called. run() posts the app id, channel id and real and virtual URLs
 * given to the constructor, a fixed isYoutui flag of true, and the card number and IMEI taken from
 * ShareController.
 */
package cn.pelrito.ytcore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class RecordUrlTask extends Thread {

	private final String appId;
	private final int channelId;
	private final String realUrl;
	private final String virtualUrl;

	RecordUrlTask(String appId, int channelId, String realUrl, String virtualUrl) {

		this.appId = appId;
		this.channelId = channelId;
		this.realUrl = realUrl;
		this.virtualUrl = virtualUrl;
	}

	@Override
	public final void run() {

		HttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpPost postMethod = new HttpPost("http://share-record.example/activity/recordUrl");
		// These two values are read from ShareController's static fields when run() executes, not
		// when the task is built.
		params.add(new BasicNameValuePair("cardNum", ShareController.cardNum));
		params.add(new BasicNameValuePair("imei", ShareController.imei));
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
		params.add(new BasicNameValuePair("realUrl", realUrl));
		params.add(new BasicNameValuePair("virtualUrl", virtualUrl));
		params.add(new BasicNameValuePair("isYoutui", Boolean.toString(true)));
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The response is ignored, and a protocol or I/O failure is only printed.
			httpClient.execute(postMethod);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after a successful post and after either caught exception, so the client's
		// connections are released in both cases.
		httpClient.getConnectionManager().shutdown();

	}

}
