/*
 * Floating ball that doubles as a drawing surface for picking a screen region. A touch-down resets
 * the shared trail path and point list, and short moves drag the window. Once more than four
 * samples are recorded, the ball hides, the full-screen DrawView layer appears and the path
 * restarts from the current point. On release the samples are tested as a closed loop or a rough
 * rectangle. A match sends the path to ScreenShotService through the application object, a release
 * near the touch-down point opens the menu, and anything else leaves the ball where the finger
 * stopped.
 */
package com.norderio.screenshot.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FloatWindowSmallView extends LinearLayout {
	
	/**
	 * 悬浮窗的宽度
	 */
	public static volatile int width;

	/**
	 * 悬浮窗的高度
	 */
	public static volatile int height;

	/**
	 * 屏幕状态栏高度
	 */
	private static int statusBarHeight;

	/**
	 * 屏幕宽度
	 */
	private int screenWidth;

	/**
	 * 屏幕高度
	 */
	private int screenHeight;
	
	/**
	 * 小球的图标
	 */
	private ImageView iconImage;

	/**
	 * 是否正在拖动
	 */
	private boolean dragging = false;

	//绘图状态：1 未开始绘制，3 正在绘制
	private int gestureState = 1;

	/** 悬浮窗的参数 */
	private WindowManager.LayoutParams layoutParams;

	/** 系统服务，使用它可以对正在显示的悬浮窗进行修改。 */
	private WindowManager windowManager;

	/**
	 * 用于提取正方形和圆形的采样点
	 */
	private List points = new ArrayList(); // List<TrailPoint>

	// 依次为左、上、右、下的极值点
	private ExtremePoint[] extremePoints = new ExtremePoint[4];

	/**
	 * 当前触动点X坐标
	 */
	private float viewX;

	/**
	 * 当前触动点Y坐标
	 */
	private float viewY;

	/**
	 * 之前的触动点X坐标
	 */
	public static volatile float prevX;

	/**
	 * 之前的触动点Y坐标
	 */
	public static volatile float prevY;

	/**
	 * 上次触发ACTION_DOWN事件时的X坐标
	 */
	private float downRawX;

	/**
	 * 上次触发ACTION_DOWN事件时的Y坐标
	 */
	private float downRawY;

	/**
	 * 上次触发ACTION_DOWN事件时在悬浮窗内的X坐标
	 */
	private float touchOffsetX;

	/**
	 * 上次触发ACTION_DOWN事件时在悬浮窗内的Y坐标
	 */
	private float touchOffsetY;

	private int densityDpi = 160;
	
	/**
	 * Set on release from the first and last samples; isRectangleGesture and buildSmoothPath read
	 * them, so they must be set before those calls.
	 */
	TrailPoint startPoint;
	TrailPoint endPoint;

	public FloatWindowSmallView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
		View view = findViewById(R.id.small_window_layout);
		width = view.getLayoutParams().width;
		height = view.getLayoutParams().height;

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		getStatusBarHeight();

		iconImage = (ImageView) findViewById(R.id.floatview_icon);
		iconImage.getBackground().setAlpha(180);

		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		densityDpi = outMetrics.densityDpi;
		if (densityDpi < 120) {
			densityDpi = 160;
		}
		
		extremePoints[0] = new ExtremePoint(this);
		extremePoints[1] = new ExtremePoint(this);
		extremePoints[2] = new ExtremePoint(this);
		extremePoints[3] = new ExtremePoint(this);
	}

	/**
	 * Sums |dx| and |dy|, divides by densityDpi and scales by 2.5. With dx 30 and dy 34 at 320 dpi
	 * this gives 64 / 320 × 2.5 = 0.5, so a limit of 2 allows up to 0.8 × dpi pixels of combined
	 * offset.
	 */
	private float distance(TrailPoint point1, TrailPoint point2) {
		float dist = 0;
		float xdis = Math.abs(point2.x - point1.x);
		float ydis = Math.abs(point2.y - point1.y);
		dist = (xdis + ydis) / densityDpi *2.5f;
		return dist;
	}
	/**
	 * 设置windowManager的参数
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public final void setWindowParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iconImage.getBackground().setAlpha(255);
			dragging = true;
			gestureState = 1;
			prevX = event.getRawX();
			// Y values throughout have the status bar height subtracted; sendPathToScreenshot adds
			// it back when the overlay is not full screen.
			prevY = event.getRawY() - getStatusBarHeight();
			FloatWindowManager.trailPath.reset();
			points.clear();
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = event.getRawX();
			downRawY = event.getRawY() - getStatusBarHeight();
			viewX = event.getRawX();
			viewY = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_UP:
			gestureState = 1;
			//控制图标背景
			dragging = false;
			FloatWindowManager.hideDrawWindow(getContext());
			// Releases with 20 or fewer samples are never treated as a shape and fall through to
			// the tap or drag handling.
			if (points.size() > 20) {
				startPoint = (TrailPoint) points.get(0);
				endPoint = (TrailPoint) points.get(points.size() - 1);
				LogUtil.debug("FloatWindowSmallView", "distance :" + distance(startPoint, endPoint));
				if (distance(startPoint, endPoint) < 2 && isGestureBigEnough()) {
					sendPathToScreenshot(FloatWindowManager.trailPath);
					return false;
				}
				if (isRectangleGesture()) {
					buildSmoothPath();
					sendPathToScreenshot(FloatWindowManager.trailPath);
					return false;
				}
			}
			
			// A release within 10 px of the touch-down on both axes counts as a tap, even if
			// drawing mode had started.
			if (Math.abs(downRawX - viewX) < 10.0F
					&& Math.abs(downRawY - viewY) < 10.0F) {
				/*
				 * 此处额外执行单击操作
				 */
				//点击小球则弹出主界面
				FloatWindowManager.showMenu(getContext());
				FloatWindowManager.hideSmallWindow(getContext());
				return false;
			}
			// Reached after a drag or an unmatched drawing: the ball moves to the release point
			// and regains its normal alpha and visibility.
			updateViewPosition();
			iconImage.getBackground().setAlpha(180);
			iconImage.setVisibility(VISIBLE);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				float currentX = event.getRawX();
				float currentY = event.getRawY() - getStatusBarHeight();
				float dx = Math.abs(prevX - currentX );
				float dy = Math.abs(currentY - prevY);
				// Samples closer than 4 px on both axes are skipped, so prevX/prevY stay at the
				// last recorded sample rather than following the finger.
				int threshold = 4;
				//移动超过阈值才记录轨迹点
				if (dx >= threshold || dy >= threshold) {
					// Each segment curves through the previous sample toward the midpoint between
					// it and the new one, smoothing the polyline.
					FloatWindowManager.trailPath.quadTo(prevX, prevY, (prevX + currentX) / 2,
							(prevY + currentY) / 2);
					points.add(new TrailPoint(this, currentX, currentY));
					prevX = currentX;
					prevY = currentY;
					if (gestureState == 3) {
						FloatWindowManager.refreshDrawWindow(getContext());
					}
				}
				if (gestureState == 1) {
					
					// The fifth recorded sample starts drawing mode; the earlier samples are
					// discarded and the path restarts at the current point.
					if (points.size() > 4) {
						iconImage.setVisibility(GONE);
						FloatWindowManager.showDrawWindow(getContext());
						points.clear();
						FloatWindowManager.trailPath.reset();
						FloatWindowManager.trailPath.moveTo(currentX, currentY);
						points.add(new TrailPoint(this, currentX, currentY));
						gestureState = 3;
					}else {
						updateViewPosition();
					}
				}
			}
			//记录当前触点位置
			viewX = event.getRawX();
			viewY = event.getRawY() - getStatusBarHeight();
			break;
		default:
			break;
		}
		return true;
	}

	private void updateViewPosition() {
		LogUtil.info("FloatWindowSmallView", "update view posiont");
		// Window origin is the finger position minus the grab offset: a finger at (500, 800) that
		// grabbed the ball 40, 30 px inside puts the window at (460, 770).
		layoutParams.x = (int) (viewX - touchOffsetX);
		layoutParams.y = (int) (viewY - touchOffsetY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	private void sendPathToScreenshot(Path path) {
		if (!FloatWindowManager.fullScreen) {
			// Shifts the shared trailPath itself back down by the status bar height so it matches
			// screen pixels.
			path.offset(0.0F, getStatusBarHeight());
		}
		//通知service进行截屏 
		EasyScreenShotApplication.getInstance().setClipPath(path);
		getContext().startService(
				new Intent(getContext(), ScreenShotService.class).setAction("action.screenshot.do")
						.putExtra("extra.screenshot.do", 1));
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The result is cached in a static field. A failed lookup leaves 0, so each later call
		// tries again, and until then Y values are not adjusted.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int resId = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 判断绘制的手势是否够大
	 * @return 返回布尔值，为真是表示手势足够大
	 */
	private boolean isGestureBigEnough() {
		RectF bounds = new RectF();
		FloatWindowManager.trailPath.computeBounds(bounds, true);
		LogUtil.debug("FloatWindowSmallView", "bound width :" + bounds.width() + ", bound height :" + bounds.height());
		LogUtil.debug("FloatWindowSmallView", "mDpi :" + densityDpi);
		// Both sides of the path's bounding box must reach a third of densityDpi in pixels, about
		// 107 px at 320 dpi.
		if (bounds.width() < (float) densityDpi / 3) {
			return false;
		}
		if (bounds.height() < (float) densityDpi / 3) {
			return false;
		}
		return true;
	}

	private boolean isRectangleGesture() {
		boolean isRectangle = false;
		if (!isGestureBigEnough()) {
			return false;
		}
		for (int i = 0; i < extremePoints.length; i++) {
			extremePoints[i].point = endPoint;
			extremePoints[i].index = points.size() - 1;
		}
		// 查找左、上、右、下四个极值点
		for (int i = 0, size = points.size(); i < size; i++) {
			TrailPoint trailPoint = (TrailPoint) points.get(i);
			if (trailPoint.x < extremePoints[0].point.x) {
				extremePoints[0].point = trailPoint;
				extremePoints[0].index = i;
			} else if (trailPoint.x > extremePoints[2].point.x) {
				extremePoints[2].point = trailPoint;
				extremePoints[2].index = i;
			}

			if (trailPoint.y < extremePoints[1].point.y) {
				extremePoints[1].point = trailPoint;
				extremePoints[1].index = i;
			} else if (trailPoint.y > extremePoints[3].point.y) {
				extremePoints[3].point = trailPoint;
				extremePoints[3].index = i;
			}
		}

		// 计算有效点的个数
		Set extremeIndexes = new HashSet();
		for (int i = 0; i < extremePoints.length; i++) {
			extremeIndexes.add(extremePoints[i].index);
		}

		// Counts how many separate samples serve as extremes, from 1 to 4; one sample that is
		// extreme on two sides lowers the count.
		int extremePointCount = extremeIndexes.size();
		float threshold = 8.0f;
		// 是否四个顶点
		int edgeScore = 0;
		// The left extreme scores if some sample lies within 8 px of its Y yet more than 20 px
		// away in X, meaning a horizontal run passes through it. The other loops test the other
		// extremes the same way, and each loop adds at most one.
		for (int i = 0, size = points.size(); i < size; i++) {
			TrailPoint trailPoint = (TrailPoint) points.get(i);
			if (Math.abs(extremePoints[0].point.y - trailPoint.y) < threshold &&
					Math.abs(extremePoints[0].point.x - trailPoint.x) > 20) {
				edgeScore++;
				break;
			}
		}
		for (int i = 0, size = points.size(); i < size; i++) {
			TrailPoint trailPoint = (TrailPoint) points.get(i);
			if (Math.abs(extremePoints[1].point.x - trailPoint.x) < threshold &&
					Math.abs(extremePoints[1].point.y - trailPoint.y) > 20) {
				edgeScore++;
				break;
			}
		}
		for (int i = 0, size = points.size(); i < size; i++) {
			TrailPoint trailPoint = (TrailPoint) points.get(i);
			if (Math.abs(extremePoints[2].point.y - trailPoint.y) < threshold &&
					Math.abs(extremePoints[2].point.x - trailPoint.x) > 20) {
				edgeScore++;
				break;
			}
		}
		for (int i = 0, size = points.size(); i < size; i++) {
			TrailPoint trailPoint = (TrailPoint) points.get(i);
			if (Math.abs(extremePoints[3].point.x - trailPoint.x) < threshold &&
					Math.abs(extremePoints[3].point.y - trailPoint.y) > 20) {
				edgeScore++;
				break;
			}
		}
		// Four distinct extremes need at least three scores and three need two; fewer distinct
		// extremes always fail.
		if (extremePointCount == 4 && edgeScore >= 3) {
			isRectangle = true;
		} else if (extremePointCount == 3 && edgeScore >= 2) {
			isRectangle = true;
		}

		return isRectangle;
	}

	private void buildSmoothPath() {
		Path path = FloatWindowManager.trailPath;
		List newList = new ArrayList();
		int endStart = 0;
		//在前2/3的点中寻找离终点最近的点
		int endSplitStart = points.size() * 2 / 3;
		// Only a sample strictly closer to the end point than the start point is moves endStart
		// off 0.
		float minDistance = distance(startPoint, endPoint);
		for (int contactIndex = 0; contactIndex <  endSplitStart; contactIndex++) {
			float distance = distance((TrailPoint) points.get(contactIndex), endPoint);
			if (distance < minDistance) {
				endStart = contactIndex;
				minDistance = distance;
			}
		}
		
		// Drops the samples before the closest match and excludes the last one. Since endStart is
		// under two thirds of more than 20 samples, at least a third remain.
		newList = points.subList(endStart, points.size() - 1);
		
		path.reset();
		int size = newList.size(); 
		path.moveTo(((TrailPoint) newList.get(0)).x, ((TrailPoint) newList.get(0)).y);
		for (int j = 1; j < size; j++) {
			TrailPoint current = (TrailPoint) newList.get(j);
			path.quadTo(
					((TrailPoint) newList.get(j - 1)).x, 
					((TrailPoint) newList.get(j - 1)).y,
					(current.x + ((TrailPoint) newList.get(j - 1)).x) / 2,
					(current.y + ((TrailPoint) newList.get(j - 1)).y) / 2);
		}
	}
}
