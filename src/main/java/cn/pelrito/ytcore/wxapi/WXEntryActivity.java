/*
 * Receives WeChat's reply. It hands the launching intent to the WeChat API with itself as the
 * handler, and onResp reports a successful share and calls the static callback before finishing.
 * ShareController.shareToWechat sets the static callback, platform and content before it sends the
 * request.
 */
package cn.pelrito.ytcore.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareText;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.content.ShareConstants;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信的回应：微信分享结束后回到 <包名>.wxapi.WXEntryActivity，结果交给分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * 当前微信分享的回调，由发起分享时设置
	 */
	public static ShareCallback shareCallback;
	/**
	 * 当前微信分享的平台（微信好友或朋友圈）与内容，分享成功后上报
	 */
	public static Platform platform;
	public static ContentData contentData;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The last argument turns signature checking off here, while the sending side passes true.
		api = WXAPIFactory.createWXAPI(this, ShareConstants.wechatAppId, false);
		// 不是微信发来的请求或回应时直接关闭
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when an existing instance is reused.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests from WeChat are not served; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// With no callback set, the reply is ignored and the screen still closes.
		if (shareCallback != null) {
			// Only ERR_OK counts as success. The report sends the content's url and extra, with
			// the negated enabled flag as the success field.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				/*执行分享统计*/
				ShareCallback.reportShare(this, ShareConstants.appId, platform.getIndex(), contentData.getUrl(),
						!contentData.enabled, contentData.getExtra());
				ShareText shareText = new ShareText();
				shareText.setText("分享成功");
				shareCallback.onResult(shareText);
			} else {
				// 用户取消、被拒绝或发送失败
				shareCallback.onError();
			}
		}
		// Finishes in every branch so that no empty screen stays on top.
		finish();
	}
}
