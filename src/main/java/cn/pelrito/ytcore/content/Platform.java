/*
 * Lists the twelve share targets and maps each one to an English name, a kind number and a
 * position in a list.
 */
package cn.pelrito.ytcore.content;

/**
 * 分享平台
 * 
 */
public enum Platform {
	// 新浪微博
	PLATFORM_SINAWEIBO, 
	// 腾讯微博
	PLATFORM_TENCENTWEIBO, 
	// QQ空间
	PLATFORM_QZONE, 
	// 微信好友
	PLATFORM_WECHAT, 
	// 人人网
	PLATFORM_RENN, 
	// QQ
	PLATFORM_QQ, 
	// 短信
	PLATFORM_MESSAGE, 
	// 邮件
	PLATFORM_EMAIL,
	// 微信朋友圈
	PLATFORM_WECHATMOMENTS, 
	// 更多分享
	PLATFORM_MORE_SHARE, 
	// 复制链接
	PLATFORM_COPYLINK, 
	// 截屏分享
	PLATFORM_SCREENCAP;

	/**
	 * 获取平台的名称英文名
	 * 
	 * @param platform
	 *            平台
	 * @return 该平台的缩写名称（具体名称）
	 */
	public static String getPlatformName(Platform platform) {
		String name = null;
		// Every constant has a case, so no constant gets null back; a null platform makes the
		// switch throw NullPointerException.
		switch (platform) {
		case PLATFORM_SINAWEIBO:
			name = "SinaWeibo";
			break;
		case PLATFORM_TENCENTWEIBO:
			name = "TencentWeibo";
			break;
		case PLATFORM_QZONE:
			name = "QZone";
			break;
		case PLATFORM_WECHAT:
			name = "Wechat";
			break;
		case PLATFORM_RENN:
			name = "Renren";
			break;
		case PLATFORM_QQ:
			name = "QQ";
			break;
		case PLATFORM_MESSAGE:
			name = "ShortMessage";
			break;
		case PLATFORM_EMAIL:
			name = "Email";
			break;
		case PLATFORM_WECHATMOMENTS:
			name = "WechatMoments";
			break;
		case PLATFORM_MORE_SHARE:
			name = "More";
			break;
		case PLATFORM_COPYLINK:
			name = "CopyLink";
			break;
		case PLATFORM_SCREENCAP:
			name = "ScreenCap";
			break;
		}
		return name;
	}

	/**
	 * 获取平台的类别
	 * 
	 * @param platform
	 *            平台
	 * @return 平台类别编号（0普通平台;1：邮件、短信和更多平台;2：复制链接和截屏平台）
	 */
	public static int getPlatformKind(Platform platform) {
		// A null platform matches no comparison and gets kind 0.
		int kind = 0;
		if ((platform == PLATFORM_MESSAGE) || (platform == PLATFORM_EMAIL)
				|| (platform == PLATFORM_MORE_SHARE))
			kind = 1;
		else if ((platform == PLATFORM_COPYLINK)
				|| (platform == PLATFORM_SCREENCAP))
			kind = 2;
		return kind;
	}

	/**
	 * 获取平台在list列表中的顺序
	 * 
	 * @return 该平台序列号
	 */
	public int getIndex() {
		// Positions differ from declaration order and skip 6: PLATFORM_COPYLINK, declared eleventh
		// (ordinal 10), gives 9, while PLATFORM_WECHATMOMENTS, ordinal 8, gives 10.
		// PLATFORM_SCREENCAP has no case, so it keeps -1.
		int index = -1;
		switch (this) {
		case PLATFORM_SINAWEIBO:
			index = 0;
			break;
		case PLATFORM_TENCENTWEIBO:
			index = 1;
			break;
		case PLATFORM_QZONE:
			index = 2;
			break;
		case PLATFORM_WECHAT:
			index = 3;
			break;
		case PLATFORM_RENN:
			index = 4;
			break;
		case PLATFORM_QQ:
			index = 5;
			break;
		case PLATFORM_MESSAGE:
			index = 7;
			break;
		case PLATFORM_EMAIL:
			index = 8;
			break;
		case PLATFORM_WECHATMOMENTS:
			index = 10;
			break;
		case PLATFORM_MORE_SHARE:
			index = 11;
			break;
		case PLATFORM_COPYLINK:
			index = 9;
			break;
		}
		return index;
	}

}
