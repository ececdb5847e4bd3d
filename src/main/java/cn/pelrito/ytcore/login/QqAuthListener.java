/*
 * Handles the QQ login result. Cancel and error show a toast, report onCancel or onFailure, and
 * finish the activity. Success requests the user's profile with the session token from
 * activity.tencentApi, and the reply goes to qqUserInfoListener.
 */
package cn.pelrito.ytcore.login;

import android.widget.Toast;

import cn.pelrito.ytcore.util.UiUtils;

import com.tencent.connect.UserInfo;

final class QqAuthListener implements com.tencent.tauth.IUiListener {
	final AuthActivity activity;

	QqAuthListener(AuthActivity activity) {
		this.activity = activity;
	}

	//用户取消
	@Override
	public final void onCancel() {
		Toast.makeText(this.activity, "授权取消", Toast.LENGTH_SHORT).show();
		if(AuthActivity.callback != null) {
			AuthActivity.callback.onCancel(this.activity);
		}
		this.activity.finish();
	}

	//qq授权完成，获取用户信息
	@Override
	public final void onComplete(Object values) {
		UserInfo qqUserInfoApi = new UserInfo(this.activity, this.activity.tencentApi.getQQToken());
		// This dialog stays up through the profile fetch until AuthHandler's 101 message or
		// onDestroy dismisses it.
		UiUtils.showProgress(this.activity, "授权中...", true);
		qqUserInfoApi.getUserInfo(this.activity.qqUserInfoListener);
	}

	//授权错误
	@Override
	public final void onError(com.tencent.tauth.UiError error) {
		Toast.makeText(this.activity, "授权错误", Toast.LENGTH_SHORT).show();
		if(AuthActivity.callback != null) {
			AuthActivity.callback.onFailure(this.activity);
		}
		this.activity.finish();
	}
}
