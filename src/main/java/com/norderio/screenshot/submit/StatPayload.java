/*
 * Builds the statistics record as a JSON string. Device and app fields come from DeviceUtils when
 * build runs, and the foreground-app and event fields come from the constructor.
 */
package com.norderio.screenshot.submit;

import android.content.Context;
import android.os.Build;

import com.norderio.screenshot.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截屏统计数据：本机与本应用的信息、截屏时前台应用的包名与版本、事件类型与来源
 */
public final class StatPayload {

	private final Context context;
	private final String version;
	private final String pkg;
	private final String type;
	private final String source;

	public StatPayload(Context context, String version, String pkg, String type, String source) {
		this.context = context;
		this.version = version;
		this.pkg = pkg;
		this.type = type;
		this.source = source;
	}

	/**
	 * @return JSON 文本
	 */
	public final String build() {
		JSONObject json = new JSONObject();
		try {
			json.put("uuid", DeviceUtils.getUuid(context));
			json.put("channel", DeviceUtils.getChannel(context));
			json.put("app_version", DeviceUtils.getVersionName(context));
			json.put("model", DeviceUtils.getDeviceModel());
			json.put("sdk", Build.VERSION.SDK_INT);
			// A null package or version becomes an empty string, so those keys are always present.
			// type and source are put as given, and JSONObject.put removes a key whose value is
			// null.
			json.put("pkg", pkg == null ? "" : pkg);
			json.put("pkg_version", version == null ? "" : version);
			json.put("type", type);
			json.put("source", source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
