package cn.pelrito.ytcore.content;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 分享SDK的常量：分享框列出的平台，以及各平台申请的应用 key
 * 
 * The keys below are placeholders: the app's registered keys are not part of its source.
 */
public final class ShareConstants {
	/**
	 * 分享框默认列出的平台（平台名称，见 Platform.getPlatformName），顺序即分享框中的位置
	 */
	public static final ArrayList DEFAULT_PLATFORMS = new ArrayList(Arrays.asList(
			Platform.getPlatformName(Platform.PLATFORM_WECHAT),
			Platform.getPlatformName(Platform.PLATFORM_WECHATMOMENTS),
			Platform.getPlatformName(Platform.PLATFORM_SINAWEIBO),
			Platform.getPlatformName(Platform.PLATFORM_QQ),
			Platform.getPlatformName(Platform.PLATFORM_QZONE)));

	// 分享SDK的应用 key 与应用 id（积分上报、分享上报）
	public static String appKey = "00000000000000000000000000000000";
	public static String appId = "0000000";

	// 新浪微博
	public static String sinaAppKey = "0000000000";
	public static String sinaRedirectUrl = "https://api.weibo.com/oauth2/default.html";
	public static String weiboAppKey = sinaAppKey;
	public static String redirectUrl = sinaRedirectUrl;

	// QQ、QQ空间
	public static String qqAppId = "100000000";

	// 微信、微信朋友圈
	public static String wechatAppId = "wx0000000000000000";
}
