/*
 * Draws the finger trail on a full-screen overlay. onDraw strokes the shared
 * FloatWindowManager.trailPath with a dashed paint. It marks the latest touch point, read from
 * FloatWindowSmallView.prevX/prevY, with a stroked circle and a filled circle. Stroke widths, dash
 * lengths and the circle radius all scale with densityDpi. Each draw also stores in
 * FloatWindowManager.fullScreen whether the canvas is as tall as the display, which later decides
 * whether the captured path is shifted down by the status bar height.
 */
package com.norderio.screenshot.floatwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norderio.screenshot.R;

import java.lang.reflect.Field;

public final class DrawView extends LinearLayout {

	public static volatile int width;
	public static volatile int height;
	/**
	 * 描边画笔
	 */
	private Paint outlinePaint;

	/**
	 * 当前触点圆圈的描边画笔
	 */
	private Paint strokePaint;

	/**
	 * 当前触点圆圈的填充画笔
	 */
	private Paint dotPaint;

	private int densityDpi = 160;

	/** 系统服务，用于获取屏幕尺寸。 */
	private WindowManager windowManager;

	/** 屏幕状态栏高度 */
	private static int statusBarHeight;

	private static int screenHeight;

	public DrawView(Context context) {
		super(context);
		// 需要 onDraw 绘制轨迹
		setWillNotDraw(false);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_draw, this);
		View view = findViewById(R.id.draw_window_layout);
		width = view.getLayoutParams().width;
		height = view.getLayoutParams().height;

		screenHeight = windowManager.getDefaultDisplay().getHeight();

		getStatusBarHeight();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		densityDpi = outMetrics.densityDpi;
		// Readings below 120 fall back to 160, which puts a floor under the dpi-scaled sizes
		// below.
		if (densityDpi < 120) {
			densityDpi = 160;
		}

		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		outlinePaint.setStrokeWidth(0.01F * densityDpi);
		outlinePaint.setColor(-1140891392);
		// Dashes and gaps scale with density: at 320 dpi each dash is 16 px and each gap 6.4 px,
		// with a phase of 1 px.
		outlinePaint.setPathEffect(new DashPathEffect(new float[] {
				densityDpi * 0.05F, densityDpi * 0.02F,
				densityDpi * 0.05F, densityDpi * 0.02F }, 1.0F));

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(densityDpi * 0.02F);
		strokePaint.setColor(-1140891392);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setStrokeJoin(Paint.Join.ROUND);
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint.setStrokeWidth(densityDpi * 0.05F);
		dotPaint.setColor(-40704);
	}

	/**
	 * Reads the framework dimension status_bar_height by reflection and caches it in the static
	 * field. If the lookup throws, the stack trace is printed and the value stays 0, so the lookup
	 * is tried again on the next call.
	 */
	private int getStatusBarHeight() {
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

	@Override
	protected final void onDraw(Canvas canvas) {
		if (FloatWindowManager.trailPath != null) {
			canvas.drawPath(FloatWindowManager.trailPath, outlinePaint);
			// The ring is drawn first and the fill over it, at the same centre and radius of 0.08
			// × dpi (25.6 px at 320 dpi).
			canvas.drawCircle(FloatWindowSmallView.prevX, FloatWindowSmallView.prevY, densityDpi
					* 0.08F, strokePaint);
			canvas.drawCircle(FloatWindowSmallView.prevX, FloatWindowSmallView.prevY, densityDpi
					* 0.08F, dotPaint);
			if (screenHeight == canvas.getHeight()) {
				FloatWindowManager.fullScreen = true;
			} else {
				FloatWindowManager.fullScreen = false;
			}
		}
		super.onDraw(canvas);
	}

}
