/*
 * Turns a tapped cell in a share dialog into a share call through the ShareController singleton.
 * The paged method treats the config's platform list as pages of six cells and matches the tapped
 * slot and page against each platform's position; the flat method compares the tapped cell with
 * the platform's list index directly. Platforms are tested one after another in a fixed order, and
 * the first match wins. Each share gets the callback stored in the config for that platform,
 * together with the config's own content for it or, failing that, the content argument.
 */
package cn.pelrito.youtui_template;

import android.app.Activity;

import cn.pelrito.ytcore.ShareController;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;

/**
 * description:按点击位置分发到对应平台分享
 */
public final class ShareDispatcher {
	/**
	 * The activity handed to every ShareController share call.
	 */
	private Activity activity;

/**
 * @Description:方法说明——初始化
 * @param activity
 */
	public ShareDispatcher(Activity activity) {
		this.activity = activity;
	}
	
/**
 * @Description:方法说明——按页内位置分享到对应平台
 * @param shareView	页内位置
 * @param index	页序号
 * @param config	分享配置
 * @param content	分享内容
 * @param popup	对话框
 */
	public final void dispatchShareByPage(int shareView, int index, ShareConfig config, ContentData content, BasePopup popup) {
		// The slot is index % 6 and the page is index / 6. For a platform at list index 8, 8 % 6 =
		// 2 and 8 / 6 = 1, so it matches slot 2 on page 1. A platform missing from the list has
		// index -1, giving -1 % 6 = -1 and -1 / 6 = 0, so it can only match a slot of -1 on page
		// 0.
		if (shareView == (config.getPlatformIndex(Platform.PLATFORM_SINAWEIBO)) % 6//每组6个选项
				&& config.getPlatformIndex(Platform.PLATFORM_SINAWEIBO) / 6 == index) {
			// Content registered in config for this platform takes precedence. The content
			// argument is used only when that lookup returns null. Every branch below follows the
			// same rule.
			if (config.getShareContent(Platform.PLATFORM_SINAWEIBO) != null) {
				// The callback passed on is whatever setCallback stored for this platform, or
				// null if nothing was stored.
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_SINAWEIBO,
						config.getCallback(Platform.PLATFORM_SINAWEIBO), config.getShareContent(Platform.PLATFORM_SINAWEIBO));
			} else {
				// Fallback when the config has no content for Sina Weibo: the content argument is
				// shared as given.
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_SINAWEIBO,
						config.getCallback(Platform.PLATFORM_SINAWEIBO), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_WECHAT)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_WECHAT) / 6 == index) {
			// Reached only when the tapped cell is not Sina Weibo's. If WeChat sits at list index
			// 1, it matches slot 1 on page 0.
			if (config.getShareContent(Platform.PLATFORM_WECHAT) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHAT,
						config.getCallback(Platform.PLATFORM_WECHAT), config.getShareContent(Platform.PLATFORM_WECHAT));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHAT,
						config.getCallback(Platform.PLATFORM_WECHAT), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_QQ)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_QQ) / 6 == index) {
			// QQ goes through the same page and slot test. At list index 7 it would match slot 1
			// on page 1, so it sits on the second page.
			if (config.getShareContent(Platform.PLATFORM_QQ) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QQ,
						config.getCallback(Platform.PLATFORM_QQ), config.getShareContent(Platform.PLATFORM_QQ));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QQ,
						config.getCallback(Platform.PLATFORM_QQ), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_QZONE)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_QZONE) / 6 == index) {
			// QZone test. In this method QQ and QZone are checked before WeChat Moments, but
			// dispatchShare checks WeChat Moments first.
			if (config.getShareContent(Platform.PLATFORM_QZONE) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QZONE,
						config.getCallback(Platform.PLATFORM_QZONE), config.getShareContent(Platform.PLATFORM_QZONE));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QZONE,
						config.getCallback(Platform.PLATFORM_QZONE), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_WECHATMOMENTS)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_WECHATMOMENTS) / 6 == index) {
			// WeChat Moments branch. The content lookup runs once in the test and again in the
			// call, so both reads return the config's current entry.
			if (config.getShareContent(Platform.PLATFORM_WECHATMOMENTS) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHATMOMENTS,
						config.getCallback(Platform.PLATFORM_WECHATMOMENTS),
						config.getShareContent(Platform.PLATFORM_WECHATMOMENTS));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHATMOMENTS,
						config.getCallback(Platform.PLATFORM_WECHATMOMENTS), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_TENCENTWEIBO)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_TENCENTWEIBO) / 6 == index) {
			// Tencent Weibo branch. If this platform and an earlier one are both missing, both
			// indices are -1, and a cell with slot -1 on page 0 goes to the earlier one.
			if (config.getShareContent(Platform.PLATFORM_TENCENTWEIBO) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_TENCENTWEIBO,
						config.getCallback(Platform.PLATFORM_TENCENTWEIBO),
						config.getShareContent(Platform.PLATFORM_TENCENTWEIBO));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_TENCENTWEIBO,
						config.getCallback(Platform.PLATFORM_TENCENTWEIBO), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_RENN)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_RENN) / 6 == index) {
			// Renn branch. At list index 12 it would match slot 0 on page 2, the third page.
			if (config.getShareContent(Platform.PLATFORM_RENN) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_RENN,
						config.getCallback(Platform.PLATFORM_RENN), config.getShareContent(Platform.PLATFORM_RENN));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_RENN,
						config.getCallback(Platform.PLATFORM_RENN), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_MESSAGE)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_MESSAGE) / 6 == index) {
			// Message branch. The shared content follows the same precedence, and the callback may
			// be null.
			if (config.getShareContent(Platform.PLATFORM_MESSAGE) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MESSAGE,
						config.getCallback(Platform.PLATFORM_MESSAGE), config.getShareContent(Platform.PLATFORM_MESSAGE));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MESSAGE,
						config.getCallback(Platform.PLATFORM_MESSAGE), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_EMAIL)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_EMAIL) / 6 == index) {
			// Email branch, matched by slot and page like the branches before it.
			if (config.getShareContent(Platform.PLATFORM_EMAIL) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_EMAIL,
						config.getCallback(Platform.PLATFORM_EMAIL), config.getShareContent(Platform.PLATFORM_EMAIL));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_EMAIL,
						config.getCallback(Platform.PLATFORM_EMAIL), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_MORE_SHARE)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_MORE_SHARE) / 6 == index) {
			// More-share branch. It is treated like any other platform: the same share call, with
			// the same choice between config content and the argument.
			if (config.getShareContent(Platform.PLATFORM_MORE_SHARE) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MORE_SHARE,
						config.getCallback(Platform.PLATFORM_MORE_SHARE), config.getShareContent(Platform.PLATFORM_MORE_SHARE));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MORE_SHARE,
						config.getCallback(Platform.PLATFORM_MORE_SHARE), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_COPYLINK)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_COPYLINK) / 6 == index) {
			// Copy-link branch. It ends with the same share call as the other platforms.
			if (config.getShareContent(Platform.PLATFORM_COPYLINK) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_COPYLINK,
						config.getCallback(Platform.PLATFORM_COPYLINK), config.getShareContent(Platform.PLATFORM_COPYLINK));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_COPYLINK,
						config.getCallback(Platform.PLATFORM_COPYLINK), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_SCREENCAP)) % 6
				&& config.getPlatformIndex(Platform.PLATFORM_SCREENCAP) / 6 == index) {
			//截屏按钮，先取消公用对话框
			if(popup != null){
				// Dismissed before anything else happens in this branch.
				popup.dismiss();
			}
			// The lookup's result is discarded, and this branch starts no share through
			// ShareController.
			config.getShareContent(Platform.PLATFORM_SCREENCAP);
		}
		// This runs after every branch, including when no platform matched, so each tap closes the
		// dialog. In the screencap case dismiss is reached twice.
		if(popup != null){
			popup.dismiss();
		}
	}

/**
 * @Description:方法说明——按位置分享到对应平台
 */
	public final void dispatchShare(int shareView, ShareConfig config, ContentData content, BasePopup basePopup) {
		// Compares the tapped cell with the platform's full list index, with no paging. Unlike the
		// paged method, basePopup is dismissed only in the screencap branch, so other taps leave
		// the dialog open.
		if (shareView == (config.getPlatformIndex(Platform.PLATFORM_SINAWEIBO))) {
			// Same precedence as the paged method: the config's content comes first, and content is
			// used only when none is registered.
			if (config.getShareContent(Platform.PLATFORM_SINAWEIBO) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_SINAWEIBO,
						config.getCallback(Platform.PLATFORM_SINAWEIBO), config.getShareContent(Platform.PLATFORM_SINAWEIBO));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_SINAWEIBO,
						config.getCallback(Platform.PLATFORM_SINAWEIBO), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_WECHAT))) {
			// WeChat is second here too, but WeChat Moments comes right after it, ahead of QQ.
			if (config.getShareContent(Platform.PLATFORM_WECHAT) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHAT,
						config.getCallback(Platform.PLATFORM_WECHAT), config.getShareContent(Platform.PLATFORM_WECHAT));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHAT,
						config.getCallback(Platform.PLATFORM_WECHAT), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_WECHATMOMENTS))) {
			// WeChat Moments is checked third in this method, before QQ and QZone.
			if (config.getShareContent(Platform.PLATFORM_WECHATMOMENTS) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHATMOMENTS,
						config.getCallback(Platform.PLATFORM_WECHATMOMENTS),
						config.getShareContent(Platform.PLATFORM_WECHATMOMENTS));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_WECHATMOMENTS,
						config.getCallback(Platform.PLATFORM_WECHATMOMENTS), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_QQ))) {
			if (config.getShareContent(Platform.PLATFORM_QQ) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QQ,
						config.getCallback(Platform.PLATFORM_QQ), config.getShareContent(Platform.PLATFORM_QQ));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QQ,
						config.getCallback(Platform.PLATFORM_QQ), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_QZONE))) {
			if (config.getShareContent(Platform.PLATFORM_QZONE) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QZONE,
						config.getCallback(Platform.PLATFORM_QZONE), config.getShareContent(Platform.PLATFORM_QZONE));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_QZONE,
						config.getCallback(Platform.PLATFORM_QZONE), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_TENCENTWEIBO))) {
			// A platform that is missing from the list has index -1, so it can only match a
			// shareView of -1, and the earliest missing platform in this order takes that value.
			if (config.getShareContent(Platform.PLATFORM_TENCENTWEIBO) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_TENCENTWEIBO,
						config.getCallback(Platform.PLATFORM_TENCENTWEIBO),
						config.getShareContent(Platform.PLATFORM_TENCENTWEIBO));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_TENCENTWEIBO,
						config.getCallback(Platform.PLATFORM_TENCENTWEIBO), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_RENN))) {
			if (config.getShareContent(Platform.PLATFORM_RENN) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_RENN,
						config.getCallback(Platform.PLATFORM_RENN), config.getShareContent(Platform.PLATFORM_RENN));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_RENN,
						config.getCallback(Platform.PLATFORM_RENN), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_MESSAGE))) {
			if (config.getShareContent(Platform.PLATFORM_MESSAGE) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MESSAGE,
						config.getCallback(Platform.PLATFORM_MESSAGE), config.getShareContent(Platform.PLATFORM_MESSAGE));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MESSAGE,
						config.getCallback(Platform.PLATFORM_MESSAGE), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_EMAIL))) {
			if (config.getShareContent(Platform.PLATFORM_EMAIL) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_EMAIL,
						config.getCallback(Platform.PLATFORM_EMAIL), config.getShareContent(Platform.PLATFORM_EMAIL));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_EMAIL,
						config.getCallback(Platform.PLATFORM_EMAIL), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_MORE_SHARE))) {
			if (config.getShareContent(Platform.PLATFORM_MORE_SHARE) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MORE_SHARE,
						config.getCallback(Platform.PLATFORM_MORE_SHARE), config.getShareContent(Platform.PLATFORM_MORE_SHARE));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_MORE_SHARE,
						config.getCallback(Platform.PLATFORM_MORE_SHARE), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_COPYLINK))) {
			// Copy link is shared through ShareController like every platform above it.
			if (config.getShareContent(Platform.PLATFORM_COPYLINK) != null) {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_COPYLINK,
						config.getCallback(Platform.PLATFORM_COPYLINK), config.getShareContent(Platform.PLATFORM_COPYLINK));
			} else {
				ShareController.getInstance().share(this.activity, Platform.PLATFORM_COPYLINK,
						config.getCallback(Platform.PLATFORM_COPYLINK), content);
			}
		} else if (shareView == (config.getPlatformIndex(Platform.PLATFORM_SCREENCAP))) {
			// As in the paged method, the screencap branch dismisses the dialog and shares
			// nothing.
			if(basePopup != null){
				basePopup.dismiss();
			}
			config.getShareContent(Platform.PLATFORM_SCREENCAP);
		}
	}
}
