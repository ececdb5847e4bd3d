/*
 * Reads and writes a Weibo Oauth2AccessToken as uid, access_token and expires_in entries in the
 * "com_weibo_sdk_android" shared preferences, the same file in both directions.
 */
package cn.pelrito.ytcore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public final class TokenStore {
	public static Oauth2AccessToken readToken(Context context) {
		if (context == null) {
			return null;
		}

		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(
				"com_weibo_sdk_android", Context.MODE_APPEND);

		// Missing entries yield an empty uid and token and an expiry of 0, so readToken returns a
		// token object even when nothing was saved.
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}

	public static void saveToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				"com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously, so a readToken right afterwards sees these values.
		editor.commit();
	}
}
