/*
 * Central share entry point. initialize stores the host's resources, package name, context and
 * device ids in static fields that the SDK's screens and reports read, then starts an app-start
 * report thread. share stores the activity, platform and callback as pending state on the
 * singleton, shows a progress dialog and starts a worker. processContent registers the link and
 * posts the content to the handler, and shareContent then picks the platform's path. Each share
 * call overwrites the pending fields, so shares need to run one at a time.
 */
package cn.pelrito.ytcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.content.ShareConstants;
import cn.pelrito.ytcore.login.AuthActivity;
import cn.pelrito.ytcore.share.QqShare;
import cn.pelrito.ytcore.share.WeiboShare;
import cn.pelrito.ytcore.util.PackageChecker;
import cn.pelrito.ytcore.util.UiUtils;
import cn.pelrito.ytcore.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享SDK入口：保存宿主应用与设备信息，按平台分发分享
 * 
 * share -> ShareTask (processContent, off the main thread) -> ShareResultHandler -> shareContent,
 * which runs the tapped platform's path.
 */
public final class ShareController {
	// 宿主应用的资源与包名，SDK 的布局、图片等都按名称从这里查找
	public static Resources resources;
	public static String packageName;
	public static Context context;
	// 设备信息，随分享记录上报
	public static String cardNum;
	public static String imei;

	private static ShareController instance;

	// 等待分享内容处理完毕的分享
	Activity pendingActivity;
	Platform pendingPlatform;
	ShareCallback pendingListener;
	/**
	 * processContent posts message 0 with the content, or message 1 when there is no content, to
	 * this handler.
	 */
	final Handler handler = new ShareResultHandler(this);

	/**
	 * 初始化：记录宿主应用与设备信息，并上报一次应用启动
	 */
	public static void initialize(Activity activity) {
		resources = activity.getResources();
		packageName = activity.getPackageName();
		context = activity.getApplicationContext();
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// If the system refuses to read phone identifiers, the catch leaves imei and cardNum at
		// their previous values, which are null on the first call.
		try {
			imei = telephonyManager.getDeviceId();
			cardNum = telephonyManager.getSimSerialNumber();
		} catch (SecurityException e) {
			// 系统不允许读取设备号时（Android 10 起），设备信息留空上报
		}
		// An existing instance is kept, so a second initialize does not drop pending share state.
		if (instance == null) {
			instance = new ShareController();
		}
		// Started only after the static fields above are filled in.
		new ReportThread(activity).start();
	}

	public static ShareController getInstance() {
		if (instance == null) {
			instance = new ShareController();
		}
		return instance;
	}

	/**
	 * 分享到指定平台
	 * 
	 * @param activity	发起分享的 Activity
	 * @param platform	分享平台
	 * @param listener	分享回调
	 * @param content	分享内容
	 */
	public final void share(Activity activity, Platform platform, ShareCallback listener, ContentData content) {
		// These are stored before the worker starts because processContent reads pendingPlatform
		// on that thread.
		this.pendingActivity = activity;
		this.pendingPlatform = platform;
		this.pendingListener = listener;
		UiUtils.showProgress(activity, "加载中...", false);
		new ShareTask(this, content).start();
	}

	/**
	 * 在分享线程中处理分享内容：登记分享链接，再交回主线程分享（消息 0）；没有内容时提示失败（消息 1）
	 */
	static void processContent(ShareController controller, ContentData content) {
		// A null content takes the failure path through message 1, and no link is registered.
		if (content == null) {
			controller.handler.sendEmptyMessage(1);
			return;
		}
		// Only a non-null url is registered, and it is passed as both the short and the real link:
		// url u is recorded as u, u.
		if (content.getUrl() != null) {
			// 没有短链接服务，分享的就是原链接
			new RecordUrlTask(ShareConstants.appId, controller.pendingPlatform.getIndex(), content.getUrl(), content.getUrl()).start();
		}
		controller.handler.sendMessage(controller.handler.obtainMessage(0, content));
	}

	/**
	 * 按平台分享
	 */
	static void shareContent(ShareController controller, Activity activity, Platform platform, ShareCallback listener, ContentData content) {
		String realUrl = content.getUrl();
		// With no short-link service, shortUrl equals the original url, so the QQ and
		// authorization paths both receive the real link.
		String shortUrl = realUrl;
		switch (platform) {
		case PLATFORM_SINAWEIBO:
			// When the Weibo client is installed the share goes straight through it. Otherwise the
			// authorization screen starts, and the static AuthActivity.callback carries everything
			// needed to continue after login.
			if (PackageChecker.isWeiboInstalled(activity)) {
				new WeiboShare(activity, content).share();
			} else {
				// 未安装微博客户端：先授权登录，再进入分享编辑页
				AuthActivity.callback = new ShareResultAuthListener(controller, platform, content, listener, shortUrl, realUrl);
				Intent intent = new Intent(activity, AuthActivity.class);
				intent.putExtra("flag", "sina");
				activity.startActivity(intent);
			}
			break;
		case PLATFORM_QQ:
			new QqShare(activity, "QQ", content, listener, shortUrl, content.getExtra()).share();
			break;
		case PLATFORM_QZONE:
			new QqShare(activity, "Qzone", content, listener, shortUrl, content.getExtra()).share();
			break;
		case PLATFORM_WECHAT:
		case PLATFORM_WECHATMOMENTS:
			shareToWechat(activity, platform, listener, content);
			break;
		// Any other platform does nothing, and the listener is not called.
		default:
			break;
		}
	}

	/**
	 * 分享图片到微信好友或朋友圈，微信的回应由 WXEntryActivity 接收
	 */
	private static void shareToWechat(Activity activity, Platform platform, ShareCallback listener, ContentData content) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareConstants.wechatAppId, true);
		api.registerApp(ShareConstants.wechatAppId);
		// When WeChat is missing, only a toast is shown and the listener is not called.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "未安装微信客户端，无法分享...", Toast.LENGTH_SHORT).show();
			return;
		}
		WXImageObject imageObject = new WXImageObject();
		// The content's fields are mapped as they stand: title holds the local image path, share
		// text becomes the message title, and loadFailMessage becomes the description.
		imageObject.imagePath = content.getTitle();
		WXMediaMessage message = new WXMediaMessage(imageObject);
		message.title = content.getShareText();
		message.description = content.getLoadFailMessage();
		// 缩略图
		Bitmap thumb = content.getContent() == null ? null : BitmapFactory.decodeFile(content.getContent());
		if (thumb != null) {
			message.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		// Moments goes to the timeline scene; any other platform reaching here goes to a chat.
		req.scene = platform == Platform.PLATFORM_WECHATMOMENTS ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// These static fields pass the callback, platform and content to WXEntryActivity, which
		// receives WeChat's reply, so they must be set before sendReq.
		WXEntryActivity.shareCallback = listener;
		WXEntryActivity.platform = platform;
		WXEntryActivity.contentData = content;
		api.sendReq(req);
	}
}
