/*
 * Bitmap-drawn on/off switch that keeps its own checked flag and listener instead of those of
 * CheckBox. The thumb center thumbX runs between minX, meaning checked, and maxX, meaning
 * unchecked. A tap posts ClickTask, whose performClick animates toward the opposite state; a drag
 * moves the thumb with the finger and on release animates to the nearer end. AnimationTask steps
 * the thumb each frame and, at an end, posts SetCheckedTask, so the state and listeners change
 * only after the animation finishes.
 */
package com.norderio.screenshot.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norderio.screenshot.R;

public class SwitchButton
	extends CheckBox
{
	/**
	 * Thumb speed in dp per second, turned into px per second in the constructor.
	 */
	private static final float ANIM_DISTANCE_DP = 350.0F;
	/** 底边据顶端的距离 **/
	private static final float MARGIN_DP = 15F;
	/**
	 * Longest touch in ms that still counts as a tap: pressed-state duration plus tap timeout.
	 */
	private int clickTimeout;
	private Bitmap bottomBitmap;
	/**
	 * Layer area in onDraw: the mask's size, shifted down by marginPx.
	 */
	private RectF bounds;
	private CompoundButton.OnCheckedChangeListener extraCheckedListener;
	private Bitmap frameBitmap;
	/**
	 * Thumb center when a touch begins: the end that matches the current checked state.
	 */
	private float dragStartPos;
	private Bitmap maskBitmap;
	private float maskHeight;
	private float maskWidth;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private boolean checked;
	private ClickTask clickTask;
	/**
	 * Layer alpha for the whole switch: 255 when enabled, 127 when disabled.
	 */
	private int alpha;
	private final int maxAlpha = 255;
	private Bitmap pressedBitmap;
	private Bitmap unpressedBitmap;
	private PorterDuffXfermode xfermode;
	private Bitmap thumbBitmap;
	/** 按钮动画的速度（像素/秒） **/
	private float animDistance;
	/**
	 * These animation fields are package-private so AnimationTask can step them.
	 */
	float animPosition;
	float animSpeed;
	boolean animating;
	private float marginPx;

	/**
	 * Set during a drag: true when the thumb is past the midpoint toward maxX.
	 */
	private boolean targetChecked;
	/**
	 * Thumb centers are kept half a thumb inside the mask; a mask 100 px wide with a 40 px thumb
	 * gives minX 20 and maxX 80.
	 */
	float maxX;
	float minX;
	float thumbX;
	float thumbOffset;
	private ViewParent parent;
	private float downX;
	private float downY;
	private Paint paint;
	private int touchSlop;
	private float thumbWidth;
	/**
	 * Set while listeners run, so a listener that calls setChecked changes the state without a
	 * nested notification.
	 */
	private boolean notifying;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public SwitchButton(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		alpha = maxAlpha;
		/** 初始状态为OFF **/
		checked = false;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		Resources resources = context.getResources();
		clickTimeout = (ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout());
		ViewConfiguration viewConfig = ViewConfiguration.get(context);
		touchSlop = viewConfig.getScaledTouchSlop();
		bottomBitmap = BitmapFactory.decodeResource(resources, R.drawable.bottom);
		pressedBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_pressed);
		unpressedBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_unpressed);
		frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.frame);
		maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.mask);
		thumbBitmap = unpressedBitmap;
		thumbWidth = pressedBitmap.getWidth();
		maskWidth = maskBitmap.getWidth();
		maskHeight = maskBitmap.getHeight();
		/**拖动按钮的边界(起始点是其中点)**/
		maxX = (maskWidth - thumbWidth / 2f);
		minX = (thumbWidth / 2f);
		/**若打开开关则为ON，否则是OFF**/
		thumbX = (checked ? minX : maxX);
        /**thumbOffset为拖动按钮左边缘的位置**/
		thumbOffset = offsetForX(thumbX);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Both values are dp rounded to px; at density 2, speed 350 dp becomes 700 px/s and margin
		// 15 dp becomes 30 px.
		animDistance = (int)(ANIM_DISTANCE_DP * dm.density + 0.5F);
		marginPx = (int)(MARGIN_DP * dm.density + 0.5F);
		bounds = new RectF(0F, marginPx, maskBitmap.getWidth(), marginPx + maskBitmap.getHeight());
		// SRC_IN keeps the bottom bitmap only where the mask is opaque.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	/**
	 * With a 40 px thumb, x at minX 20 gives offset 0, so the thumb sits flush with the left edge.
	 */
	float offsetForX(float x) {
		return x - thumbWidth / 2f;
	}

	void scheduleSetChecked(boolean toChecked) {
		postDelayed(new SetCheckedTask(this, toChecked), 10L);
	}

	/**
	 * A checked target lies at minX, so the speed is negative. The first frame runs at once and
	 * later frames come through FrameScheduler.
	 */
	private void animateTo(boolean toChecked) {
		animating = true;
		animSpeed = (toChecked ? -animDistance : animDistance);
		animPosition = thumbX;
		new AnimationTask(this).run();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Everything drawn until restore is clipped to bounds and composited at alpha, which dims
		// the whole switch when it is disabled.
		canvas.saveLayerAlpha(bounds, alpha, Canvas.MATRIX_SAVE_FLAG | 
        Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		canvas.drawBitmap(maskBitmap, 0F, marginPx, paint);
		// The bottom track shows only through the mask and slides with the thumb; the mode is
		// cleared so frame and thumb draw normally.
		paint.setXfermode(xfermode);
		canvas.drawBitmap(bottomBitmap, thumbOffset, marginPx, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(frameBitmap, 0F, marginPx, paint);
		canvas.drawBitmap(thumbBitmap, thumbOffset, marginPx, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes from the mask and ignores the parent's specs; a 50 px mask with a 30 px
		// margin is 110 px tall.
		setMeasuredDimension((int)maskWidth, (int)(maskHeight + 2.0F * marginPx));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		float xOffset = Math.abs(x - this.downX);
		float yOffset = Math.abs(y - this.downY);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.parent = getParent();
			if (this.parent != null) {
				// Keeps a scrolling parent from taking over the touch while the thumb is dragged.
				this.parent.requestDisallowInterceptTouchEvent(true);
			}
			this.downX = x;
			this.downY = y;

			this.thumbBitmap = this.pressedBitmap;
			this.dragStartPos = (this.checked ? this.minX : this.maxX);
			break;
		case MotionEvent.ACTION_UP:
			this.thumbBitmap = this.unpressedBitmap;
			float evtDur = event.getEventTime() - event.getDownTime();
			// A tap needs movement under the touch slop on both axes and a duration under
			// clickTimeout.
			if ((yOffset < this.touchSlop) && (xOffset < this.touchSlop) && (evtDur < this.clickTimeout)) {
				if (this.clickTask == null) {
					this.clickTask = new ClickTask(this);
				}
				// post returns false when the view is not attached, so the click then runs
				// directly.
				if (!post(this.clickTask)) {
					performClick();
				}
			} else {
				// Slides to the nearer end: right of the midpoint makes targetChecked true, which
				// animates toward maxX, unchecked. If no move arrived, targetChecked keeps its
				// value from the last drag.
				animateTo(!this.targetChecked);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			event.getEventTime();
			event.getDownTime();

			// Thumb follows the finger from dragStartPos, then is clamped to minX to maxX.
			thumbX = (this.dragStartPos + event.getX() - this.downX);
			if (thumbX >= maxX) {
				thumbX = maxX;
			}
			if (thumbX <= minX) {
				thumbX = minX;
			}
			// Midpoint is halfway between the limits; with minX 20 and maxX 80 it is 50.
			this.targetChecked = (thumbX > this.minX + (this.maxX - this.minX) / 2f);
			this.thumbOffset = offsetForX(this.thumbX);
		}

		invalidate();
		// A disabled switch still updates its drawing but returns false, so after ACTION_DOWN it
		// gets no more events from that gesture.
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		// Does not call super, so the state changes only when the animation reaches an end.
		animateTo(!checked);
		return true;
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value neither redraws nor notifies; a change moves the thumb straight to
		// the end without animation.
		if (this.checked != checked) {
			this.checked = checked;
			this.thumbX = (checked ? minX : maxX);
			this.thumbOffset = offsetForX(this.thumbX);

			invalidate();
			
			if (!this.notifying) {
				this.notifying = true;
				if (this.checkedListener != null) {
					this.checkedListener.onCheckedChanged(this, this.checked);
				}
				if (this.extraCheckedListener != null) {
					this.extraCheckedListener.onCheckedChanged(this, this.checked);
				}
				this.notifying = false;
			}
		}
	}

	@Override
	public void setEnabled(boolean newEnable) {
		this.alpha = (newEnable ? maxAlpha : 127);
		super.setEnabled(newEnable);
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// Kept in this class's own field and called only from setChecked here.
		this.checkedListener = listener;
	}

	@Override
	public void toggle() {
		// Flips the state at once, with no animation.
		setChecked(!this.checked);
	}
}
