/*
 * Owns the app's four overlay windows: the floating ball, its menu, the screenshot animation and
 * the full-screen trail layer. Each is held in a static field and created at most once by its show
 * method. The matching hide method removes it from the window manager and clears the field, so the
 * next show builds a fresh view. Layout params are created on the first show only and reused
 * afterwards, so positions computed from the screen size at that moment persist. The class also
 * holds the shared trail path, the flags read by the views and the startup preference.
 */
package com.norderio.screenshot.floatwindow;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.norderio.screenshot.util.PrefsUtil;

/**
 * 小球悬浮窗管理器
 * 
 */
public final class FloatWindowManager {
	private static FloatWindowSmallView smallWindow;
	private static LayoutParams smallWindowParams;
	private static FloatMenuView menuView;
	private static LayoutParams menuParams;
	private static ShotAnimView shotAnimView;
	private static LayoutParams shotAnimParams;
	private static DrawView drawView;
	private static LayoutParams drawParams;
	/**
	 * FloatWindowSmallView writes to this path as touch samples arrive, DrawView draws it, and it
	 * is handed to the screenshot service. It is reset in place on each touch-down.
	 */
	public static volatile Path trailPath = new Path();
	private static WindowManager windowManager;
	public static volatile boolean suppressed = false; //为真时不显示小球悬浮窗
	public static volatile boolean fullScreen = false; //是否全屏

	/**
	 * 显示小球悬浮窗
	 */
	public static void showSmallWindow(Context context) {
		if (suppressed) {
			return;
		}
		WindowManager windowManager = getWindowManager(context);

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();

		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = FloatWindowSmallView.width;
				smallWindowParams.height = FloatWindowSmallView.height;
				// The ball starts 30 px in from the screen width and 50 px down; gravity LEFT|TOP
				// makes x and y offsets from the top-left corner.
				smallWindowParams.x = screenWidth - 30;
				smallWindowParams.y = 50;
			}
			smallWindow.setWindowParams(smallWindowParams);
			// The view keeps the same params object that is added here, so its later
			// updateViewLayout calls move this window.
			windowManager.addView(smallWindow, smallWindowParams);
		}
	}

	/**
	 * 是否在启动的时候显示悬浮窗
	 */
	public static void setShowOnStartup(Context context, boolean showFloatWindowOnLaunch) {
		PrefsUtil.putBoolean(context, "show_floatwindow_on_startup",
				showFloatWindowOnLaunch);
	}

	/**
	 * 判断是否启动Activity的时候显示悬浮窗
	 */
	public static boolean isShowOnStartup(Context context) {
		return PrefsUtil.getBoolean(context, "show_floatwindow_on_startup",
				true);
	}

	/**
	 * 是否有悬浮窗显示
	 */
	public static boolean isFloatShowing() {
		// True while either the ball or the menu is attached; the animation and trail layers are
		// not counted.
		return smallWindow != null || menuView != null;
	}

	/**
	 * 隐藏小球悬浮窗
	 */
	public static void hideSmallWindow(Context context) {
		if (smallWindow != null) {
			getWindowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	/**
	 * 显示悬浮菜单
	 */
	public static void showMenu(Context context) {
		WindowManager windowManager = getWindowManager(context);

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		if (menuView == null) {
			// Constructed before the params so that FloatMenuView.width and height are already set
			// from the inflated layout.
			menuView = new FloatMenuView(context);
			if (menuParams == null) {
				menuParams = new LayoutParams();
				// Centres the menu: on a 1080×1920 screen with a 600×400 menu, x = 540 − 300 = 240
				// and y = 960 − 200 = 760.
				menuParams.x = screenWidth / 2 - FloatMenuView.width / 2;
				menuParams.y = screenHeight / 2 - FloatMenuView.height / 2;
				menuParams.type = LayoutParams.TYPE_PHONE;
				menuParams.format = PixelFormat.RGBA_8888;
				menuParams.gravity = Gravity.LEFT | Gravity.TOP;
				menuParams.width = FloatMenuView.width;
				menuParams.height = FloatMenuView.height;
			}

			windowManager.addView(menuView, menuParams);
		}
	}

	/**
	 * 隐藏菜单布局
	 */
	public static void hideMenu(Context context) {
		if (menuView != null) {
			getWindowManager(context).removeView(menuView);
			menuView = null;
		}
	}

	/**
	 * 显示截屏动画
	 */
	public static void showShotAnim(Context context) {
		WindowManager windowManager = getWindowManager(context);

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (shotAnimView == null) {
			shotAnimView = new ShotAnimView(context);
			if (shotAnimParams == null) {
				shotAnimParams = new LayoutParams();
				shotAnimParams.x = screenWidth / 2 - ShotAnimView.width / 2;
				shotAnimParams.y = screenHeight / 2 - ShotAnimView.height / 2;
				shotAnimParams.type = LayoutParams.TYPE_PHONE;
				shotAnimParams.format = PixelFormat.RGBA_8888;
				shotAnimParams.gravity = Gravity.LEFT | Gravity.TOP;
				shotAnimParams.width = ShotAnimView.width;
				shotAnimParams.height = ShotAnimView.height;
			}

			windowManager.addView(shotAnimView, shotAnimParams);
		}
	}

	/**
	 * 隐藏截屏动画
	 */
	public static void hideShotAnim(Context context) {
		if (shotAnimView != null) {
			getWindowManager(context).removeView(shotAnimView);
			shotAnimView = null;
		}
	}

	/**
	 * 显示绘制的悬浮层
	 */
	public static void showDrawWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (drawView == null) {
			drawView = new DrawView(context);
			if (drawParams == null) {
				drawParams = new LayoutParams();
				drawParams.x = 0;
				drawParams.y = 0;
				drawParams.type = LayoutParams.TYPE_PHONE;
				drawParams.format = PixelFormat.RGBA_8888;
				drawParams.gravity = Gravity.LEFT | Gravity.TOP;
				// Covers the whole display from 0,0 so the trail can be drawn anywhere the finger
				// goes.
				drawParams.width = screenWidth;
				drawParams.height = screenHeight;
			}
			windowManager.addView(drawView, drawParams);
		}
	}

	/**
	 * 隐藏绘制的悬浮层
	 */
	public static void hideDrawWindow(Context context) {
		if (drawView != null) {
			getWindowManager(context).removeView(drawView);
			drawView = null;
		}
	}

	/**
	 * 绘制的图层无效
	 */
	public static void refreshDrawWindow(Context context) {
		// Invalidating triggers DrawView.onDraw, which redraws trailPath; if the layer is not
		// attached, it is added first.
		if (drawView == null) {
			showDrawWindow(context);
		}else{
			drawView.invalidate();
		}
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// The first context passed in supplies the WindowManager for every later call.
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}
}
