/*
 * Drives each share platform end to end under Robolectric, from the editor's share button or the
 * pager's send button. Before every test, ShareTestDevice.start clears the share SDK's static
 * callbacks and singletons and the stub server's recorded posts. A test then opens a screen, taps
 * a panel slot and pumps the main looper with waitFor until the platform's effect appears. Effects
 * are checked where they land: the next started activity's intent, the latest toast, the stub
 * server's posts, or a view's visibility. The statics keep their values between tests in one JVM,
 * so the @Before reset has to come first.
 */
package cn.pelrito.ytcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupWindow;

import cn.pelrito.ytcore.activity.ShareActivity;
import cn.pelrito.ytcore.login.AuthActivity;
import cn.pelrito.ytcore.login.AuthCallback;
import cn.pelrito.ytcore.util.TokenStore;
import cn.pelrito.ytcore.wxapi.WXEntryActivity;

import com.norderio.screenshot.R;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.ui.ImageDetailsActivity;

import java.io.File;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 2, 3, 4 and 6: each platform's path from the editor's share button and the pager's send button. */
@RunWith(RobolectricTestRunner.class)
public class SharePlatformsTest {
	/**
	 * The application from ShareTestDevice.start, used for its package manager, strings and token
	 * store.
	 */
	private Application app;

	/**
	 * Runs before every test, so each one starts with mounted storage, an online Wi-Fi network,
	 * empty stub-server posts and no leftover SDK callbacks.
	 */
	@Before
	public void device() throws Exception {
		app = ShareTestDevice.start();
	}

	/**
	 * Clicks the editor's action-bar share button and returns the popup panel; openPanel has
	 * already asserted that the panel is showing.
	 */
	private static PopupWindow editorPanel(EditPicActivity editor) {
		return ShareTestDevice.openPanel(editor, R.id.action_bar_share);
	}

	@Test
	public void weiboWithTheClientSendsThePictureToIt() throws Exception {
		// Installing a package under Weibo's name makes the package manager report the client as
		// present, so the tap goes straight to the client instead of to login.
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(app.getPackageManager()).installPackage(weibo);
		final EditPicActivity editor = ShareTestDevice.openEditor();
		ShareTestDevice.tap(editorPanel(editor), ShareTestDevice.WEIBO);
		// The share is prepared off the main thread, so waitFor idles the looper every 10 ms, up
		// to 1000 times, until a start is queued; peek leaves the intent in the queue for the get
		// below.
		ShareTestDevice.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

		Intent sent = shadowOf(editor).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("http://www.screenshot.example/", sent.getStringExtra("_weibo_message_action_url"));
		byte[] jpeg = sent.getByteArrayExtra("_weibo_message_image");
		// The bytes are the 480x800 PNG that openPager wrote, sent as JPEG; decoding them back and
		// checking both sizes shows the whole picture went, unscaled.
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(480, picture.getWidth());
		assertEquals(800, picture.getHeight());
	}

	@Test
	public void weiboWithoutTheClientLogsInThenTheShareScreenUploadsAndCallsBack() throws Exception {
		// No Weibo package is installed here, so the same tap starts AuthActivity with the "sina"
		// flag instead of the client.
		final EditPicActivity editor = ShareTestDevice.openEditor();
		ShareTestDevice.tap(editorPanel(editor), ShareTestDevice.WEIBO);
		ShareTestDevice.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent login = shadowOf(editor).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("sina", login.getStringExtra("flag"));
		// The static callback is saved now so the test can call it by hand later, the way a
		// successful login would.
		AuthCallback loginCallback = AuthActivity.callback;

		// the stand-in's web auth answers; the user-info fetch fails (Weibo's API host is not mapped)
		final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, login).setup().get();
		// setup runs the activity through onResume; the auth then answers on other threads, and
		// the activity finishes itself.
		ShareTestDevice.waitFor(auth::isFinishing);
		assertEquals("授权失败...", ShadowToast.getTextOfLatestToast());
		// The token is kept even though the toast reports a failure, because only the fetch after
		// the token fails.
		assertFalse(TokenStore.readToken(app).getToken().isEmpty());

		// the share screen, as the login's success starts it
		loginCallback.onSuccess(auth);
		// The success callback starts the share screen from the auth activity, so its intent is
		// taken from auth's queue, not the editor's.
		Intent edit = shadowOf(auth).getNextStartedActivity();
		final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, edit).setup().get();
		EditText text = (EditText) share.findViewById(R.id.yt_share_edit);
		assertEquals("A picture taken with Screenshot", text.getText().toString());
		assertEquals(app.getString(R.string.yt_share_send), ((TextView) share.findViewById(R.id.yt_share_bt)).getText().toString());
		// The editor's grey overlay is made visible first, so its turning GONE can only come from
		// the share callback's failure path.
		View grey = editor.findViewById(R.id.edit_pic_bg_gray);
		grey.setVisibility(View.VISIBLE);
		share.findViewById(R.id.yt_share_bt).performClick();
		// the upload to Weibo fails here: the editor's callback hears of it (the grey hides)
		ShareTestDevice.waitFor(share::isFinishing);
		assertEquals(View.GONE, grey.getVisibility());
	}

	@Test
	public void qqFromTheEditorCallsBackWithQqsAnswer() throws Exception {
		// With QQ, the editor finishes and the latest toast holds the JSON answer, which carries
		// the request type and the path of the picture the editor saved.
		final EditPicActivity editor = ShareTestDevice.openEditor();
		ShareTestDevice.tap(editorPanel(editor), ShareTestDevice.QQ);
		ShareTestDevice.waitFor(editor::isFinishing);
		JSONObject answer = new JSONObject(ShadowToast.getTextOfLatestToast());
		assertEquals("5", answer.getString("req_type"));
		// the picture the editor saved for the share
		assertTrue(new File(answer.getString("imageLocalUrl")).isFile());
	}

	@Test
	public void qzoneFromThePagerCallsBackAndReportsToTheServer() throws Exception {
		final ImageDetailsActivity pager = ShareTestDevice.openPager();
		// Opening the pager posts appStart to the record server on its own thread, so the test
		// waits for that post before it shares.
		ShareTestDevice.waitFor(() -> !StubServer.postsTo("share-record.example/activity/appStart").isEmpty());
		String start = StubServer.postsTo("share-record.example/activity/appStart").get(0);
		assertTrue(start, start.contains("packageName=com.norderio.screenshot"));

		ShareTestDevice.tap(ShareTestDevice.openPanel(pager, R.id.edit_pic_btn_send), ShareTestDevice.QZONE);
		ShareTestDevice.waitFor(pager::isFinishing);
		// The QZONE answer is checked as a substring of the toast's JSON, with req_type "1".
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"req_type\":\"1\""));
		// The sharePoint and recordUrl posts come from other threads in no fixed order, so the
		// test waits for both.
		ShareTestDevice.waitFor(() -> !StubServer.postsTo("share-record.example/activity/sharePoint").isEmpty()
				&& !StubServer.postsTo("share-record.example/activity/recordUrl").isEmpty());
		String record = StubServer.postsTo("share-record.example/activity/recordUrl").get(0);
		assertTrue(record, record.contains("channelId=2") && record.contains("realUrl=http%3A%2F%2Fwww.screenshot.example%2F"));
		String point = StubServer.postsTo("share-record.example/activity/sharePoint").get(0);
		assertTrue(point, point.contains("channelId=2") && point.contains("isSuccess=true"));
	}

	@Test
	public void wechatAndMomentsHearFromTheSdkThatWechatIsAbsent() throws Exception {
		EditPicActivity editor = ShareTestDevice.openEditor();
		ShareTestDevice.tap(editorPanel(editor), ShareTestDevice.WECHAT);
		ShareTestDevice.waitFor(() -> "未安装微信客户端，无法分享...".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// The toast history is reset just above, so this second wait cannot pass on the WECHAT
		// tap's toast.
		ImageDetailsActivity pager = ShareTestDevice.openPager();
		ShareTestDevice.tap(ShareTestDevice.openPanel(pager, R.id.edit_pic_btn_send), ShareTestDevice.MOMENTS);
		ShareTestDevice.waitFor(() -> "未安装微信客户端，无法分享...".equals(ShadowToast.getTextOfLatestToast()));
		// The SDK stops the share before WeChat is reached, so no callback is left registered on
		// the entry activity.
		assertNull(WXEntryActivity.shareCallback);
	}
}
