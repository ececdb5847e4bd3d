/*
 * Stand-in for the ad SDK's user info bean: UBKAd keeps a copy of it.
 */
package com.evnotor.ubk.sdk.core.bean;

public class UserInfoBean implements Cloneable {
	@Override
	public UserInfoBean clone() {
		try {
			return (UserInfoBean) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
