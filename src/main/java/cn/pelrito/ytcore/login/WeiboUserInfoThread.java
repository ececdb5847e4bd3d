/*
 * Fetches the Weibo profile of the token's user over HTTP on a background thread. It relays the
 * response body to AuthHandler as message 0, or sends message 1 on a protocol or I/O error.
 */
package cn.pelrito.ytcore.login;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** 新浪微博用户信息获取 */
final class WeiboUserInfoThread extends Thread {
	final WeiboAuthListener listener;

	WeiboUserInfoThread(WeiboAuthListener weiboAuthListener) {
		this.listener = weiboAuthListener;
	}

	@Override
	public final void run() {
		HttpClient client = new DefaultHttpClient();
		String userInfoUrl = "https://api.weibo.com/2/users/show.json";
		// Token and uid come from the weiboToken that WeiboAuthListener stored before starting
		// this thread.
		userInfoUrl = userInfoUrl + "?access_token=" + this.listener.activity.weiboToken.getToken();
		userInfoUrl = userInfoUrl + "&uid=" + this.listener.activity.weiboToken.getUid();

		HttpGet request = new HttpGet(userInfoUrl);
		try {
			HttpResponse response = client.execute(request);
			// The status code is not checked, so an error body also goes out as message 0, where a
			// missing field makes the parse take the failure path.
			String uResult = EntityUtils.toString(response.getEntity());

			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = uResult;
			this.listener.activity.authHandler.sendMessage(msg);//向AuthHandler发送消息
		} catch (ClientProtocolException e2) {
			this.listener.activity.authHandler.sendEmptyMessage(1);
			e2.printStackTrace();
		} catch (IOException e2) {
			this.listener.activity.authHandler.sendEmptyMessage(1);
			e2.printStackTrace();
		}
	}
}
