/*
 * Reports how a login ended, passing the activity that ran it.
 */
package cn.pelrito.ytcore.login;

import android.app.Activity;

/** 授权回调 */
public interface AuthCallback {

	void onSuccess(Activity authActivity);
	void onFailure(Activity authActivity);
	void onCancel(Activity authActivity);
}
