/*
 * Tests the login activity calling its static callback, and the Weibo request listener's handling
 * of a share answer. Each test registers an anonymous callback that appends a word to heard, so
 * heard's toString shows exactly which calls came and in what order. ShareTestDevice.start clears
 * AuthActivity.callback first, so the callback a test sets is the only one. The record server's
 * sharePoint post is made on another thread, so it is awaited with waitFor.
 */
package cn.pelrito.ytcore.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Job 5: login to its callback (the "sina" flag runs from the app's Weibo path in SharePlatformsTest);
 * the Weibo share's answer, which the unmapped API host never gives here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {
	/**
	 * Words appended by the callbacks in call order; "[success]" means exactly one call, to
	 * onSuccess.
	 */
	private final List<String> heard = new ArrayList<String>();
	private Application app;

	@Before
	public void device() throws Exception {
		app = ShareTestDevice.start();
	}

	@Test
	public void qqLoginFetchesTheUserAndCallsBackSuccess() throws Exception {
		// The callback has to be set before the activity is built, because setup runs onCreate and
		// the login begins from there.
		AuthActivity.callback = new AuthCallback() {
			public void onSuccess(Activity authActivity) {
				heard.add("success");
			}

			public void onFailure(Activity authActivity) {
				heard.add("failure");
			}

			public void onCancel(Activity authActivity) {
				heard.add("cancel");
			}
		};
		Intent intent = new Intent(app, AuthActivity.class).putExtra("flag", "qq");
		final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
		// The QQ login answers and fetches the user on other threads; the activity finishes itself
		// once the callback has run.
		ShareTestDevice.waitFor(auth::isFinishing);
		assertEquals("[success]", heard.toString());
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboShareAnswerIsReportedAndCalledBack() throws Exception {
		ShareCallback callback = new ShareCallback() {
			public void onStart() {
			}

			public void onResult(ShareText shareText) {
				heard.add(shareText.getText());
			}

			public void onError() {
				heard.add("error");
			}
		};
		// A bare activity as the share screen, so the test can see the listener finish it.
		Activity share = Robolectric.buildActivity(Activity.class).setup().get();
		// onComplete is given the raw answer directly: its text reaches onResult unchanged, the
		// host finishes, and a sharePoint record goes out with the short URL and the task id.
		new WeiboRequestListener(callback, share, "http://short.example/1", new ContentData(), "task-7")
				.onComplete("{\"id\":42}");
		assertEquals("[{\"id\":42}]", heard.toString());
		assertTrue(share.isFinishing());
		ShareTestDevice.waitFor(() -> !StubServer.postsTo("share-record.example/activity/sharePoint").isEmpty());
		String point = StubServer.postsTo("share-record.example/activity/sharePoint").get(0);
		// channelId=0 is what this Weibo answer reports; shareUrl is the form-encoded short URL.
		assertTrue(point, point.contains("channelId=0") && point.contains("shareUrl=http%3A%2F%2Fshort.example%2F1")
				&& point.contains("isSuccess=true") && point.contains("searchTaskId=task-7"));
	}
}
