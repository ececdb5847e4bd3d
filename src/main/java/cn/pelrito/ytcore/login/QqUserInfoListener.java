/*
 * Receives the QQ profile reply. Cancel and error both report onFailure, not onCancel, and finish.
 * Success hands the reply to authHandler as message 3.
 */
package cn.pelrito.ytcore.login;

import android.os.Message;

final class QqUserInfoListener implements com.tencent.tauth.IUiListener {
	final AuthActivity activity;

	QqUserInfoListener(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel() {
		if(AuthActivity.callback != null) {
			AuthActivity.callback.onFailure(this.activity);
		}
		this.activity.finish();
	}

	//qq用户信息， 跳转
	@Override
	public final void onComplete(Object values) {
		Message msg = Message.obtain();
		msg.what = 3;
		// AuthHandler casts this to JSONObject, so the reply must be one.
		msg.obj = values;
		this.activity.authHandler.sendMessage(msg);//向AuthHandler发送消息
	}

	@Override
	public final void onError(com.tencent.tauth.UiError error) {
		if(AuthActivity.callback != null) {
			AuthActivity.callback.onFailure(this.activity);
		}
		this.activity.finish();
	}
}
