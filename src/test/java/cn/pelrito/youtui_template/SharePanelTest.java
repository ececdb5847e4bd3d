/*
 * Robolectric tests of the share panel, opened from the photo editor and from the image pager
 * through the ShareTestDevice helper, with ShareTestDevice.start() run before each test. The
 * editor test checks a single top row of five platforms over a grey backdrop. It also checks that
 * an offline tap only shows a toast and that dismissing the panel hides the grey. The pager tests
 * check bottom placement, page count and dots against the platform list, and a cancel button that
 * closes only the panel. The last test edits the shared static DEFAULT_PLATFORMS list and restores
 * it afterwards.
 */
package cn.pelrito.youtui_template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.pelrito.ytcore.ShareTestDevice;
import cn.pelrito.ytcore.content.ShareConstants;

import com.norderio.screenshot.R;
import com.norderio.screenshot.ui.EditPicActivity;
import com.norderio.screenshot.ui.ImageDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the share panel from the editor (mode 4) and from the pager (mode 3). */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
	@Before
	public void device() throws Exception {
		ShareTestDevice.start();
	}

	private static int gravity(PopupWindow panel) {
		// Reads the gravity the popup window was laid out with. Callers mask it with
		// VERTICAL_GRAVITY_MASK so that only top versus bottom is compared.
		return ((WindowManager.LayoutParams) panel.getContentView().getRootView().getLayoutParams()).gravity;
	}

	@Test
	public void editorPanelIsOneRowAtTheTopOverGreyOfflineTapOnlyToastsDismissHidesGrey() throws Exception {
		EditPicActivity editor = ShareTestDevice.openEditor();
		PopupWindow panel = ShareTestDevice.openPanel(editor, R.id.action_bar_share);
		assertTrue(panel instanceof ViewPagerPopup);
		GridView grid = ShareTestDevice.grid(panel, 0);
		assertEquals(5, grid.getCount());
		// Five items in six columns leave the single row unfilled, so every platform fits in one
		// row.
		assertEquals(6, grid.getNumColumns());
		assertEquals(Gravity.TOP, gravity(panel) & Gravity.VERTICAL_GRAVITY_MASK);
		View grey = editor.findViewById(R.id.edit_pic_bg_gray);
		// The grey backdrop in the editor is expected to be visible while the panel is open.
		assertEquals(View.VISIBLE, grey.getVisibility());

		ShareTestDevice.setOnline(false);
		ShareTestDevice.tap(panel, ShareTestDevice.WEIBO);
		// Offline, a tap must only show a toast: the panel stays open and no activity is started.
		assertEquals("无网络连接，请查看您的网络情况", ShadowToast.getTextOfLatestToast());
		assertTrue(panel.isShowing());
		assertNull(shadowOf(editor).getNextStartedActivity());

		// a touch outside the panel dismisses it: the app's callback hides the grey
		panel.dismiss();
		assertEquals(View.GONE, grey.getVisibility());
	}

	@Test
	public void pagerPanelIsPagedAtTheBottomAndCancelCloses() throws Exception {
		ImageDetailsActivity pager = ShareTestDevice.openPager();
		PopupWindow panel = ShareTestDevice.openPanel(pager, R.id.edit_pic_btn_send);
		assertEquals(Gravity.BOTTOM, gravity(panel) & Gravity.VERTICAL_GRAVITY_MASK);
		View content = panel.getContentView();
		ViewPager viewPager = (ViewPager) content.findViewById(R.id.popup_whiteviewpage_viewpager);
		// five platforms fill one page of six: no dots
		assertEquals(1, viewPager.getAdapter().getCount());
		assertEquals(5, ShareTestDevice.grid(panel, 0).getCount());
		assertEquals(View.INVISIBLE, content.findViewById(R.id.popup_whiteviewpage_indicator_linelay).getVisibility());
		Button cancel = (Button) content.findViewById(R.id.popup_whiteviewpage_cancel_bt);
		assertEquals("取  消", cancel.getText().toString());

		cancel.performClick();
		// Cancel closes the popup but must not finish the pager activity behind it.
		assertFalse(panel.isShowing());
		assertFalse(pager.isFinishing());
	}

	@Test
	public void sevenPlatformsMakeTwoPagesWithDotsAndPageTwosSlotSharesItsPlatform() throws Exception {
		// A copy of the shared list, so the finally block can put the original contents back for
		// later tests.
		ArrayList listed = new ArrayList(ShareConstants.DEFAULT_PLATFORMS);
		try {
			// QQ seventh: page 1, slot 0
			ShareConstants.DEFAULT_PLATFORMS.addAll(0, Arrays.asList("QZone", "QZone"));
			ShareConstants.DEFAULT_PLATFORMS.remove("QQ");
			// Removing QQ and then appending it moves QQ to the end of the list.
			ShareConstants.DEFAULT_PLATFORMS.add("QQ");
			final ImageDetailsActivity pager = ShareTestDevice.openPager();
			PopupWindow panel = ShareTestDevice.openPanel(pager, R.id.edit_pic_btn_send);
			ViewPager viewPager = (ViewPager) panel.getContentView().findViewById(R.id.popup_whiteviewpage_viewpager);
			// Seven platforms at six per page give ceil(7 / 6) = 2 pages.
			assertEquals(2, viewPager.getAdapter().getCount());
			viewPager.setCurrentItem(1);
			ImageView dotOne = (ImageView) panel.getContentView().findViewById(R.id.popup_whiteviewpage_one_iv);
			// After moving to page two, the first dot's drawable is checked against
			// yt_guide_dot_white.
			assertEquals(R.drawable.yt_guide_dot_white, shadowOf(dotOne.getDrawable()).getCreatedFromResId());

			// Position 6 is the seventh platform overall, QQ, which sits in slot 0 of page two.
			ShareTestDevice.tap(panel, 6);
			ShareTestDevice.waitFor(pager::isFinishing);
			// The latest toast text is parsed as JSON, and its req_type must be "5".
			assertEquals("5", new JSONObject(ShadowToast.getTextOfLatestToast()).getString("req_type"));
		} finally {
			// Restores the list in place even when an assertion fails, because the static list is
			// shared with the other tests.
			ShareConstants.DEFAULT_PLATFORMS.clear();
			ShareConstants.DEFAULT_PLATFORMS.addAll(listed);
		}
	}
}
