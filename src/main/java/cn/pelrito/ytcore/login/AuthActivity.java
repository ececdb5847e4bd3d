/*
 * Runs a third-party login: onCreate reads the "flag" extra and starts either Weibo authorization
 * or QQ login. For Weibo, it uses single sign-on when the Weibo app is installed and the SDK's own
 * authorize flow otherwise. Results come back through listener objects that hold this activity.
 * Those listeners hand user-info replies to authHandler, and they or the handler report success,
 * failure or cancel through the static callback and finish the activity. onDestroy clears the
 * callback, so callers set it before each login.
 */
package cn.pelrito.ytcore.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;

import cn.pelrito.ytcore.YtBaseActivity;
import cn.pelrito.ytcore.util.PackageChecker;
import cn.pelrito.ytcore.util.UiUtils;
import cn.pelrito.ytcore.content.ShareConstants;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public final class AuthActivity extends YtBaseActivity{
	private LinearLayout loadingLayout = null;
	private String cachedTitle = null;
	private String cachedSubtitle = null;
	
	//sina weibo login  vars
	private com.sina.weibo.sdk.auth.WeiboAuth weiboAuthApi;
	private com.sina.weibo.sdk.auth.sso.SsoHandler weiboSsoHandler;
	Oauth2AccessToken weiboToken;

	//登录类型
	private String loginType;
	
	//qq login  vars
	String qqAccessToken;
	String qqOpenId;
	com.tencent.tauth.Tencent tencentApi;
	
	/**
	 * Shared by all instances and read by the listeners and AuthHandler to report the outcome;
	 * cleared in onDestroy.
	 */
	public static AuthCallback callback;
	public static int pendingLogins = 0;

	/**
	 * Built during construction on the main thread, so messages posted by the background Weibo
	 * thread are handled there.
	 */
	Handler authHandler = new AuthHandler(this);
	com.tencent.tauth.IUiListener qqLoginListener = new QqAuthListener(this);
	com.tencent.tauth.IUiListener qqUserInfoListener = new QqUserInfoListener(this);

	//设置请求结果回调
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		//sina weibo sso login
		if(weiboSsoHandler != null) {
			// Weibo single sign-on returns through this activity, so the result must be forwarded
			// here for WeiboAuthListener to be called.
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Must run before any content is added to the window, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		//获取登录类型
		this.loginType = getIntent().getExtras().getString("flag");

		// getExtras() is used unchecked, so the starting intent must carry extras holding "flag".
		if("sina".equals(this.loginType)) {
			//新浪微博 sso 登录
			this.weiboAuthApi = new com.sina.weibo.sdk.auth.WeiboAuth(this, ShareConstants.sinaAppKey, ShareConstants.sinaRedirectUrl,
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// When the app is present, single sign-on is used and its result arrives via
			// onActivityResult.
			if(PackageChecker.isWeiboInstalled(this)) {
				this.weiboSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, this.weiboAuthApi);
				this.weiboSsoHandler.authorize(new WeiboAuthListener(this));
			} else {
				this.weiboAuthApi.anthorize(new WeiboAuthListener(this));
			}
		} else if("tencentWb".equals(this.loginType) || "tencentWbShare".equals(this.loginType)) {
			//腾讯微博登录/腾讯微博分享
		} else if("qq".equals(this.loginType)) {
			//qq登录
			this.tencentApi = com.tencent.tauth.Tencent.createInstance(ShareConstants.qqAppId, this);
			this.tencentApi.isSessionValid();
			// The outcome of this request arrives at qqLoginListener.
			this.tencentApi.login(this, "all", this.qqLoginListener);
		}
	}
	
	@Override
	protected final void onDestroy() {
		// Hides any progress dialog opened by the handler or listeners so it does not outlive the
		// activity.
		UiUtils.dismissProgress();
		callback = null;
		super.onDestroy();
	}
}
