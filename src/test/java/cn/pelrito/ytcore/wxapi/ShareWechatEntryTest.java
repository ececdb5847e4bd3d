/*
 * Simulates WeChat answering the app's wxapi entry activity and checks what reaches the share
 * callback and the record server. answer() builds the intent as WeChat sends it, resolves the
 * manifest entry for that name, and starts the activity class the entry points to. The test sets
 * WXEntryActivity's static platform, content and callback as ShareController would, then sends a
 * success and a cancel answer. Each answer finishes the entry, the success text and "error" reach
 * the callback in order, and the sharePoint post is awaited because it goes out on another thread.
 */
package cn.pelrito.ytcore.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareTestDevice;
import cn.pelrito.ytcore.ShareText;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.content.ShareConstants;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rule under job 4: WeChat's answer to <package>.wxapi.WXEntryActivity reaches the share callback; a success is reported. */
@RunWith(RobolectricTestRunner.class)
public class ShareWechatEntryTest {
	/**
	 * Texts and "error" from the callback in call order.
	 */
	private final List<String> heard = new ArrayList<String>();

	/** The answer as WeChat sends it, in the SDK's own format, to the entry WeChat calls. */
	private Activity answer(Application app, int errCode) throws Exception {
		// The entry is addressed by package plus ".wxapi.WXEntryActivity", the name WeChat calls,
		// not by a Java class.
		Intent intent = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
		// The resolved entry's targetActivity names the class that actually runs; the class is
		// loaded from that name further down.
		ActivityInfo entry = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		// toBundle writes the response fields, errCode among them, into the extras the entry reads
		// back.
		resp.toBundle(extras);
		// The remaining extras follow the SDK's message format, with the app id the share is
		// registered under in the content string.
		String content = "weixin://sendresp?appid=" + ShareConstants.wechatAppId;
		intent.putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", Build.VERSION.SDK_INT)
				.putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum",
						com.tencent.mm.opensdk.channel.a.b.a(content, Build.VERSION.SDK_INT, "com.tencent.mm"));
		Class<? extends Activity> target = Class.forName(entry.targetActivity).asSubclass(Activity.class);
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	@Test
	public void wechatsAnswerReachesTheCallbackAndASuccessIsReported() throws Exception {
		// start clears WXEntryActivity.shareCallback, so the callback set below is the only one.
		Application app = ShareTestDevice.start();
		// the Moments share as ShareController hands it to WeChat (there is no WeChat app here)
		ContentData content = new ContentData();
		content.enabled = false;
		content.setUrl("http://www.screenshot.example/");
		// These statics are the only way the entry activity learns which share it is answering.
		WXEntryActivity.platform = Platform.PLATFORM_WECHATMOMENTS;
		WXEntryActivity.contentData = content;
		WXEntryActivity.shareCallback = new ShareCallback() {
			public void onStart() {
			}

			public void onResult(ShareText shareText) {
				heard.add(shareText.getText());
			}

			public void onError() {
				heard.add("error");
			}
		};
		// ERR_OK gives onResult with the success text; ERR_USER_CANCEL gives onError; the entry
		// finishes either way.
		assertTrue(answer(app, BaseResp.ErrCode.ERR_OK).isFinishing());
		assertTrue(answer(app, BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
		assertEquals("[分享成功, error]", heard.toString());
		ShareTestDevice.waitFor(() -> !StubServer.postsTo("share-record.example/activity/sharePoint").isEmpty());
		String point = StubServer.postsTo("share-record.example/activity/sharePoint").get(0);
		// channelId=10 is what the Moments share reports; shareUrl is the form-encoded content
		// URL.
		assertTrue(point, point.contains("channelId=10") && point.contains("isSuccess=true")
				&& point.contains("shareUrl=http%3A%2F%2Fwww.screenshot.example%2F"));
	}
}
