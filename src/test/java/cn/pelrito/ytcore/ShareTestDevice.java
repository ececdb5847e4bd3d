package cn.pelrito.ytcore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.pelrito.ytcore.activity.ShareActivity;
import cn.pelrito.ytcore.login.AuthActivity;
import cn.pelrito.ytcore.wxapi.WXEntryActivity;

import com.norderio.screenshot.R;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.ui.ImageDetailsActivity;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * The share tests' part of the device (mounted storage, the network, the stub server, a picture in
 * the save folder), the share SDK's statics as at a fresh start, and the screens the share starts from.
 */
public final class ShareTestDevice {
	/** Platform slots in the panel (ShareConstants.DEFAULT_PLATFORMS). */
	public static final int WECHAT = 0, MOMENTS = 1, WEIBO = 2, QQ = 3, QZONE = 4;

	public static Application start() throws Exception {
		StubServer.start();
		StubServer.clearPosts();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setOnline(true);
		Field instance = ShareController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field progress = cn.pelrito.ytcore.util.UiUtils.class.getDeclaredField("progressDialog");
		progress.setAccessible(true);
		progress.set(null, null);
		AuthActivity.callback = null;
		ShareActivity.contentData = null;
		ShareActivity.callback = null;
		WXEntryActivity.shareCallback = null;
		return RuntimeEnvironment.getApplication();
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The pager on a 480x800 PNG of the save folder, started with the gallery's intent (GallayItemClickListener). */
	public static ImageDetailsActivity openPager() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File picture = new File(PrefsUtil.getPicDirPath(app), "share_test.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture.getAbsolutePath());
		Intent intent = new Intent(app, ImageDetailsActivity.class);
		intent.putStringArrayListExtra("intent_extra_pic_arraylist", paths);
		intent.putExtra("intent_extra_pic_index", 0);
		return Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
	}

	/** The editor, started by the pager's edit button. */
	public static EditPicActivity openEditor() throws Exception {
		ImageDetailsActivity pager = openPager();
		pager.findViewById(R.id.edit_pic_btn_edit).performClick();
		Intent intent = shadowOf(pager).getNextStartedActivity();
		return Robolectric.buildActivity(EditPicActivity.class, intent).setup().get();
	}

	/** Clicks a screen's share button; the panel it shows. */
	public static PopupWindow openPanel(Activity activity, int button) {
		activity.findViewById(button).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** The panel's grid of the page that holds a slot (six a page). */
	public static GridView grid(PopupWindow popup, int slot) throws Exception {
		Field field = popup.getClass().getDeclaredField(slot < 6 ? "firstGrid" : "secondGrid");
		field.setAccessible(true);
		return (GridView) field.get(popup);
	}

	/** Taps a platform of the panel, as a finger does. */
	public static void tap(PopupWindow popup, int slot) throws Exception {
		GridView grid = grid(popup, slot);
		View item = grid.getAdapter().getView(slot % 6, null, grid);
		grid.performItemClick(item, slot % 6, slot % 6);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (the SDK's threads and the stub server answer on their own). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
