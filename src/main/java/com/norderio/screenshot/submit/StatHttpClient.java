/*
 * Sends one JSON body by POST and reports failures as IOException, so callers catch a single type.
 * It checks for a network before connecting and treats any status of 400 or more as a failure. It
 * reads the reply to the end without keeping it, and disconnects whether the call succeeds or
 * throws.
 */
package com.norderio.screenshot.submit;

import android.content.Context;

import com.norderio.screenshot.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 统计数据上传：以 POST 发送 JSON
 */
public final class StatHttpClient {

	private final Context context;

	public StatHttpClient(Context context) {
		this.context = context;
	}

	/**
	 * 发送失败（无网络、连接失败或服务器返回错误）时抛出 IOException
	 */
	public final void post(String url, String body) throws IOException {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			throw new IOException("network unavailable");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Codes from 400 up throw before the body is read; getInputStream would throw for such
			// codes as well. Both connect and read are bounded by 5-second timeouts.
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("post " + url + " failed: " + code);
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			while (in.read(buffer) != -1) {
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
