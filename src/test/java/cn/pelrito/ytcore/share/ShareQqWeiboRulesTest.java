/*
 * Checks two share rules without the screens: QQ's cancel and error both reach the share callback
 * as onError and close the host, and Weibo's text is shortened before the link is added. Every
 * test starts from ShareTestDevice.start and a fresh plain activity, and
 * ShareController.initialize runs on that host. Calls are recorded in heard, so its toString shows
 * their order.
 */
package cn.pelrito.ytcore.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.pelrito.ytcore.ShareController;
import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareTestDevice;
import cn.pelrito.ytcore.ShareText;
import cn.pelrito.ytcore.content.ContentData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under jobs 2 and 3: QQ's cancel and error reach the callback; Weibo's text is cut at 110. */
@RunWith(RobolectricTestRunner.class)
public class ShareQqWeiboRulesTest {
	/**
	 * Callback names in call order; onStart adds nothing, so only results and errors show.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final ShareCallback callback = new ShareCallback() {
		public void onStart() {
		}

		public void onResult(ShareText shareText) {
			heard.add("result");
		}

		public void onError() {
			heard.add("error");
		}
	};
	/**
	 * The plain activity each share runs on; the QQ test checks that it finishes.
	 */
	private Activity host;

	@Before
	public void device() throws Exception {
		ShareTestDevice.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// start has cleared ShareController's singleton, so it is initialized again here with this
		// test's host.
		ShareController.initialize(host);
	}

	@Test
	public void qqCancelAndErrorCallBackErrorAndCloseTheHost() {
		QqShare share = new QqShare(host, "QQ", new ContentData(), callback, null, null);
		// Cancel and error each go through their own listener on the same share, and both must
		// produce "error".
		new QqShareListener(share).onCancel();
		new QqShareListener(share).onError(new com.tencent.tauth.UiError(-6, "failed", null));
		assertEquals("[error, error]", heard.toString());
		assertTrue(host.isFinishing());
	}

	@Test
	public void weiboTextAndPictureCutsTheTextAt110AndAddsTheLink() {
		// With the client installed, WeiboShare hands the message to it through an activity start
		// that the test can read.
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(host.getPackageManager()).installPackage(weibo);
		StringBuilder text = new StringBuilder();
		// 15 runs of ten digits give 150 characters, more than the limit.
		for (int i = 0; i < 15; i++) {
			text.append("0123456789");
		}
		ContentData content = new ContentData();
		content.setLoadFailMessage(text.toString());
		content.setUrl("http://u.example/");
		content.setCount(0);
		new WeiboShare(host, content).share();

		Intent sent = shadowOf(host).getNextStartedActivity();
		// Expected text: the first 109 characters, then "...", then the URL, for 112 characters
		// before the link.
		assertEquals(text.substring(0, 109) + "...http://u.example/", sent.getStringExtra("_weibo_message_text"));
		// no picture given: the SDK's loadfail picture goes
		assertNotNull(sent.getByteArrayExtra("_weibo_message_image"));
	}
}
