/*
 * Holds profile fields from Weibo, QQ and Tencent Weibo logins. AuthHandler fills only the fields
 * matching the provider that replied, so the rest stay null. The class has only setters.
 */
package cn.pelrito.ytcore.login;

public final class AuthUserInfo {

	//sina weibo login
	private String userId;
	private String screenName;//昵称
	private String profileImageUrl;//头像
	private String gender;//性别
	/**
	 * Weibo's name field, set separately from screenName.
	 */
	private String name; 
	
				//qq login
	private String qqFigureUrl;//头像
	private String qqGender;//性别
	private String nickname;//昵称
	/**
	 * Used by both the QQ and the Tencent Weibo paths: set from the QQ SDK token or from
	 * activity.qqAccessToken.
	 */
	private String accessToken;//accessToken
	private String openId;
	
				//tencent weibo login
	private String qqNickname;//昵称
	private String avatarUrl;//头像
	private String headUrl;//头像
	/**
	 * AuthHandler writes the raw value first and then overwrites it with a gender label.
	 */
	private String sex;//性别

	/**
	 * 获得微博、QQ登录返回用户数据
	 */

	public final void setQqGender(String string) {
		this.qqGender = string;
	}
	public final void setQqFigureUrl(String string) {
		this.qqFigureUrl = string;
	}
	public final void setNickname(String string) {
		this.nickname = string;
	}
	public final void setAccessToken(String string) {
		this.accessToken = string;
	}
	public final void setOpenId(String string) {
		this.openId = string;
	}
	public final void setQqNickname(String string) {
		this.qqNickname = string;
	}
	public final void setAvatarUrl(String string) {
		this.avatarUrl = string;
	}
	public final void setHeadUrl(String string) {
		this.headUrl = string;
	}
	public final void setUserId(String string) {
		this.userId = string;
	}
	public final void setScreenName(String string) {
		this.screenName = string;
	}
	public final void setProfileImageUrl(String string) {
		this.profileImageUrl = string;
	}
	public final void setGender(String gender) {
		this.gender = gender;
	}
	public final void setSex(String sex){
		this.sex=sex;
	}
	public final void setName(String name) {
		this.name = name;
	}
}
