/*
 * Stand-in for the Tencent QQ SDK: the listener of a login, share or open-API call.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
