/*
 * Builds and shows a share popup whose layout depends on mode. Mode 4 gives a single row of up to
 * six icons near the top. Any other mode gives a bottom sheet with a pager of up to two six-icon
 * pages, dot indicators, a cancel or points button and a screenshot label. Tapping an icon checks
 * the network, then hands the in-page position and the page index to ShareDispatcher along with
 * the config, the content and this popup. Every dismiss first reports an error to any QQ callback
 * the config holds.
 */
package cn.pelrito.youtui_template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrito.point.PointActivity;
import cn.pelrito.ytcore.ShareController;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.util.UiUtils;

import java.util.ArrayList;

/**
 * 自定义分享框
 */
public class ViewPagerPopup
		extends BasePopup
		implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	private ShareGridAdapter firstAdapter;
	private ShareGridAdapter secondAdapter;
	private GridView firstGrid;
	private GridView secondGrid;
	private ImageView dotZero;
	private ImageView dotOne;
	private View indicatorLine;
	/**
	 * Icons per pager page. With 9 platforms, indexes 0-5 fill page 0 and 6-8 fill page 1.
	 */
	private final int pageSize = 6;
	private ShareConfig provider;
	private ContentData shareData;
	/**
	 * The order of this list fixes each platform's grid cell and page.
	 */
	private ArrayList platforms;
	/**
	 * Looked up again from provider on every dismiss rather than kept from construction.
	 */
	private cn.pelrito.ytcore.ShareCallback qqCallback;
	private TextView screencapText;

	public ViewPagerPopup(Activity context, int mode, boolean fullScreen,
	                      ShareConfig provider,
	                      ContentData shareData, ArrayList platforms) {
		super(context, fullScreen);
		// mode, popup, activity and fullScreen are inherited fields. popup is later passed to
		// ShareDispatcher so it can act on this popup.
		this.mode = mode;
		this.provider = provider;
		this.shareData = shareData;
		this.platforms = platforms;
		this.popup = this;
	}

	/**
	 * 初始化viewpage
	 */
	private void initViewPager(View linearLayout) {
		// Views, layouts and styles are resolved by name through ShareController.resources and
		// packageName, so these names must exist in that package.
		viewPager = (ViewPager) linearLayout
				.findViewById(ShareController.resources
						.getIdentifier("popup_whiteviewpage_viewpager", "id",
								ShareController.packageName));
		indicatorLine = linearLayout
				.findViewById(ShareController.resources
						.getIdentifier("popup_whiteviewpage_indicator_linelay", "id",
								ShareController.packageName));
		ArrayList list = new ArrayList<View>();
		// Six or fewer platforms fit on one page that holds the whole list; with more than twelve,
		// neither branch adds a page.
		if (platforms.size() <= pageSize) {
			View view = LayoutInflater.from(activity).inflate(
					ShareController.resources
							.getIdentifier("yt_share_large_pager", "layout",
									ShareController.packageName), null);
			firstGrid = (GridView) view.findViewById(ShareController.resources
					.getIdentifier("sharepager_grid", "id",
							ShareController.packageName));
			firstAdapter = new ShareGridAdapter(activity, platforms, mode);
			firstGrid.setAdapter(firstAdapter);
			firstGrid.setOnItemClickListener(this);
			list.add(view);
		} else if (platforms.size() > pageSize && platforms.size() <= 2
				* pageSize) {
			// 第一个页面
			ArrayList firstPlatforms = new ArrayList();
			// Copies the first six platforms for page 0; the loop below copies the remainder for
			// page 1.
			for (int i = 0; i < pageSize; i++) {
				firstPlatforms.add(platforms.get(i));
			}
			View view = LayoutInflater.from(activity).inflate(
					ShareController.resources
							.getIdentifier("yt_share_large_pager", "layout",
									ShareController.packageName), null);
			firstGrid = (GridView) view.findViewById(ShareController.resources
					.getIdentifier("sharepager_grid", "id",
							ShareController.packageName));
			firstAdapter = new ShareGridAdapter(activity, firstPlatforms, mode);
			firstGrid.setAdapter(firstAdapter);
			firstGrid.setOnItemClickListener(this);
			list.add(view);

			ArrayList secondPlatforms = new ArrayList();
			for (int i = pageSize; i < platforms.size(); i++) {
				secondPlatforms.add(platforms.get(i));
			}
			View secondView = LayoutInflater.from(activity).inflate(
					ShareController.resources
							.getIdentifier("yt_share_large_pager", "layout",
									ShareController.packageName), null);
			secondGrid = (GridView) secondView.findViewById(ShareController.resources
					.getIdentifier("sharepager_grid", "id",
							ShareController.packageName));
			secondAdapter = new ShareGridAdapter(activity, secondPlatforms, mode);
			secondGrid.setAdapter(secondAdapter);
			secondGrid.setOnItemClickListener(this);
			list.add(secondView);
		}
		SharePagerAdapter adapter = new SharePagerAdapter(list);
		viewPager.setAdapter(adapter);
		// A limit of 2 keeps both pages and their grid adapters alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		// The page listener is registered only when two pages exist, so the dots change only then.
		// With a single page, the indicator line is hidden instead.
		if (platforms.size() > pageSize && platforms.size() <= 2 * pageSize) {
			viewPager.setOnPageChangeListener(this);
		} else if (platforms.size() <= pageSize) {
			// findViewById returns null when the layout lacks this id, so the guard avoids a
			// crash.
			if (indicatorLine != null) {
				indicatorLine.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 显示弹出框
	 */
	public final void showPopup() {

		// 模式4为单行小弹出框，其余为分页大弹出框
		if (4 == mode) {
			// Mode 4 uses one grid taken straight from the popup layout, with no ViewPager,
			// holding every platform.
			View linearLayout = LayoutInflater.from(activity).inflate(
					ShareController.resources.getIdentifier(
							"yt_popup_whiteviewpager",
							"layout",
							ShareController.packageName),
					null);

			// 设置popupwindow背景图片
			setBackgroundDrawable(new BitmapDrawable());
			firstGrid = (GridView) linearLayout.findViewById(ShareController.resources
					.getIdentifier("sharepager_grid", "id",
							ShareController.packageName));
			firstAdapter = new ShareGridAdapter(activity, platforms, mode);
			firstGrid.setAdapter(firstAdapter);
			firstGrid.setOnItemClickListener(this);

			// ////////设置gridview/////////////

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float desity = dm.density;
			ViewGroup.LayoutParams params = firstGrid
					.getLayoutParams();
			// At density 2.0, items are 110 px and spacing is 10 px, so the grid is (110 + 10) * 6
			// - 10 = 710 px wide. There is no trailing gap after the last column.
			int itemWidth = (int) (55 * desity);
			int horizontalSpacing = (int) (5 * desity);
			int gridviewWidth = (itemWidth + horizontalSpacing) * 6
					- horizontalSpacing;
			params.width = gridviewWidth;
			// NO_STRETCH keeps columns at exactly itemWidth, so they match the computed grid
			// width.
			firstGrid.setStretchMode(GridView.NO_STRETCH);
			firstGrid.setNumColumns(6);
			firstGrid.setHorizontalSpacing(horizontalSpacing);
			firstGrid.setColumnWidth(itemWidth);
			firstGrid.setLayoutParams(params);

			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(linearLayout);
			// The popup spans the full display width and is 90 dp tall.
			setWidth(activity
					.getWindowManager()
					.getDefaultDisplay()
					.getWidth());
			// 设置弹出框高度
			setHeight(UiUtils.dipToPx(activity, 90));
			// 设置动画
			setAnimationStyle(ShareController.resources.getIdentifier(
					"YtSharePopupAnim", "style", ShareController.packageName));
			// The y offset of 80 dp is converted to pixels, placing the row below the top edge of
			// the screen.
			showAtLocation(
					getContentView(),
					Gravity.TOP,
					0,
					UiUtils.dipToPx(activity, 80));
		} else {
			View linearLayout = LayoutInflater.from(activity).inflate(
					ShareController.resources
							.getIdentifier("yt_popup_largewhiteviewpager",
									"layout",
									ShareController.packageName), null);
			// The dots must be found before initViewPager registers the page listener, because
			// onPageSelected updates them.
			dotZero = (ImageView) linearLayout.findViewById(ShareController.resources
					.getIdentifier("popup_whiteviewpage_zero_iv", "id",
							ShareController.packageName));
			dotOne = (ImageView) linearLayout.findViewById(ShareController.resources
					.getIdentifier("popup_whiteviewpage_one_iv", "id",
							ShareController.packageName));
			Button cancelcloseBt = (Button) linearLayout.findViewById(ShareController.resources
					.getIdentifier("popup_whiteviewpage_cancel_bt", "id",
							ShareController.packageName));

			//积分或取消
			if (fullScreen) {
				// The button's label follows fullScreen: points exchange when true, cancel
				// otherwise. onClick uses the same flag to choose its action.
				cancelcloseBt.setText("积分兑换");
			} else {
				cancelcloseBt.setText("取  消");
			}

			cancelcloseBt.setOnClickListener(this);

			//截图分享按钮
			screencapText = (TextView) linearLayout.findViewById(ShareController.resources.getIdentifier("yt_whiteviewpager_screencap_text", "id", ShareController.packageName));
			screencapText.setOnClickListener(this);

			// init viewPager
			initViewPager(linearLayout);

			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(linearLayout);
			setWidth(activity
					.getWindowManager()
					.getDefaultDisplay()
					.getWidth());
			// 设置弹出框高度
			setHeight(UiUtils.dipToPx(activity, 320));
			// 设置动画
			setAnimationStyle(ShareController.resources.getIdentifier(
					"YtShareLargePopupAnim", "style", ShareController.packageName));
			// The sheet is anchored to the bottom, full width and 320 dp tall.
			showAtLocation(
					getContentView(),
					Gravity.BOTTOM,
					0,
					0);
		}
	}

	/**
	 * 刷新Adapter
	 */
	@Override
	public final void refreshAdapters() {

		// The adapters exist only for pages already built. Neither exists before showPopup, and
		// secondAdapter exists only in pager mode with more than six platforms.
		if (firstAdapter != null) {
			firstAdapter.notifyDataSetChanged();
		}

		if (secondAdapter != null) {
			secondAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void dismiss() {
		// Any close, whether by the cancel button or any other path through dismiss, makes the QQ
		// callback's onError fire first if one is registered.
		qqCallback = provider.getCallback(Platform.PLATFORM_QQ);
		if (qqCallback != null) {
			qqCallback.onError();
		}
		super.dismiss();
	}

	/**
	 * 点击事件监控
	 *
	 * @param view view
	 */
	@Override
	public void onClick(View view) {

		//cancel_bt 取消。积分兑换
		if (view.getId() == ShareController.resources.getIdentifier("cancel_bt", "id",
				ShareController.packageName)) {
			// In fullScreen mode the button opens PointActivity and leaves the popup open;
			// otherwise it closes the popup.
			if (fullScreen) {
				Intent intent = new Intent(activity, PointActivity.class);
				activity.startActivity(intent);
			} else {
				dismiss();
			}
		}

		//popup_whiteviewpage_cancel_bt 取消。积分兑换(新)
		if (view.getId() == ShareController.resources.getIdentifier("popup_whiteviewpage_cancel_bt", "id",
				ShareController.packageName)) {
			if (fullScreen) {
				Intent intent = new Intent(activity, PointActivity.class);
				activity.startActivity(intent);
			} else {
				dismiss();
			}
		} else if (view.getId() == ShareController.resources.getIdentifier("share_popup_knowtv", "id",
				ShareController.packageName)) {

		} else if (view.getId() == ShareController.resources.getIdentifier("share_popup_checktv", "id",
				ShareController.packageName)) {

		} else if (view.getId() == ShareController.resources.getIdentifier("yt_blackpopup_screencap_text", "id", ShareController.packageName)) {

		}

	}

	/**
	 * 用来设置ViewPager下面的指示图标，
	 * 在选中页面改变的时候调用
	 */
	@Override
	public void onPageSelected(int position) {
		// The white dot marks the current page and the black dot marks the other. Only positions 0
		// and 1 are handled, since at most two pages exist.
		switch (position) {
			case 0:
				dotZero.setImageDrawable(activity.getResources()
						.getDrawable(
								ShareController.resources.getIdentifier(
										"yt_guide_dot_white",
										"drawable", ShareController.packageName)));
				dotOne.setImageDrawable(activity.getResources()
						.getDrawable(ShareController.resources.getIdentifier(
								"yt_guide_dot_black",
								"drawable",
								ShareController.packageName)));
				break;
			case 1:
				dotZero.setImageDrawable(activity.getResources()
						.getDrawable(ShareController.resources.getIdentifier(
								"yt_guide_dot_black",
								"drawable", ShareController.packageName)));
				dotOne.setImageDrawable(activity.getResources()
						.getDrawable(ShareController.resources.getIdentifier(
								"yt_guide_dot_white",
								"drawable", ShareController.packageName)));
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * GridView的item点击监听，分享
	 *
	 * @param parent   parent
	 * @param view     view
	 * @param position position
	 * @param id       id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a network nothing is dispatched; only a short toast appears.
		if (UiUtils.isNetworkAvailable(activity)) {
			// Grid identity gives the page index, and position counts within that grid. Tapping
			// the third icon on page 1 yields position 2 and page 1, which is platforms index 8.
			// In mode 4, the single grid is firstGrid, so the page index is always 0.
			if (parent == firstGrid) {
				ShareDispatcher dispatcher = new ShareDispatcher(
						activity);
				dispatcher.dispatchShareByPage(
						position,
						0,
						provider,
						shareData, popup);
			} else if (parent == secondGrid) {
				ShareDispatcher dispatcher = new ShareDispatcher(
						activity);
				dispatcher.dispatchShareByPage(
						position,
						1,
						provider,
						shareData,
						popup);
			}
		} else {
			Toast.makeText(
					activity,
					"无网络连接，请查看您的网络情况",
					Toast.LENGTH_SHORT)
					.show();
		}

	}
}
