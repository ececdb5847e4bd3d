package com.norderio.screenshot.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view. One finger pans and two fingers pinch between minScale and 4
 * × minScale. offsetX and offsetY are the bitmap's top-left corner in view pixels.
 */
public class ZoomImageView extends View {
//	use matrix to make scale and drag events for pictures

	private static final int DEFAULT_MODE = 1;
	private static final int ZOOM_X_MODE = 2;
	private static final int ZOOM_SMALL_MODE = 3;
	private static final int DRAG_MODE = 4;

	//Mode
	private int mode = DEFAULT_MODE;
	
	// use bitmap to save a picture
	private Bitmap bitmap;
	
	// use matrix to do operations for bitmap
	private Matrix matrix = new Matrix();
	
	// the view's height and width
	private int viewWidth, viewHeight;
	
	// the scaling of bitmap
	private float scaleRatio;
	
	// the center point to x axis
	private float midX,midY;
	
	// the content's widht and height
	private float contentWidth,contentHeight;
	
	// the minimum scaling
	private float minScale;
	
	// the scaling for x and y axis
	private float scale;
	
	// while dragging, the last touched point
	private float lastTouchX = -1.0f;
	private float lastTouchY = -1.0f;
	
	// the x and y axis's offset
	private float offsetX, offsetY;
	
	// the distance moved since the last drag event
	private float dragDX, dragDY;
	
	// the distance between points of fingers while zooming
	private double lastSpread;

	/**
	 * Marks that the current gesture had two fingers down, so its release is not sent as message
	 * 1.
	 */
	private boolean multiTouch = false;
	/**
	 * Constructor
	 */
	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the picture to show, fitted to the view again on the next draw.
	 */
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		mode = DEFAULT_MODE;
		invalidate();
	}
	
	/**
	 * Distance between the first two pointers of the event
	 */
	private static double pointerDistance(MotionEvent ev) {
		// Reads pointers 0 and 1 only, so callers must ensure two pointers are down.
		float x = ev.getX(0) - ev.getX(1);
		x = Math.abs(x);
		float y = ev.getY(0) - ev.getY(1);
		y = Math.abs(y);
		return Math.sqrt(x * x + y * y);	
	}
	
	Handler handler = null;
	/**
	 * handler touch events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// minScale is default min scale, if equal, set event is allowed，or not allowed
		if(minScale == scale)
		{
			// At the fitted scale the parent may intercept, so it can swipe; when zoomed, this
			// view keeps the gesture to pan. Uses the scale from before this event.
			this.getParent().requestDisallowInterceptTouchEvent(false);
		}
		else
		{
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}

		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// Baseline spread when the second finger lands; later moves are compared against
				// it.
				lastSpread = pointerDistance(event);
			}
			break;

		case MotionEvent.ACTION_MOVE:
		// CANCEL is handled like MOVE, so its last position still applies.
		case MotionEvent.ACTION_CANCEL: {
				if (event.getPointerCount() == 1) {
					float x=  event.getX();
					float y = event.getY();
					
					// -1 means no previous point, so the first move after a reset gives zero delta
					// instead of jumping from a stale point.
					if (this.lastTouchX == -1 && this.lastTouchY == -1) {
						this.lastTouchX = x;
						this.lastTouchY = y;
					}
					// dragging
					mode = DRAG_MODE;
					dragDX = x - lastTouchX;
					dragDY = y - lastTouchY;
					// calculate the values after draging, and not allow the image move out of the edge
					// compare the left edge
					if (offsetX + dragDX > 0){
						// Keeps offsetX within viewWidth - contentWidth..0; view 500 and content
						// 800 allow -300..0. Content narrower than the view never moves on that
						// axis.
						dragDX = 0;
					}
					// compare the right edge
					else if (viewWidth - (offsetX + dragDX) > contentWidth){
						dragDX = 0;
					}
					// compare the top edge
					if (offsetY + dragDY > 0){
						// Same rule vertically: the top edge may not move below 0, and the bottom
						// edge may not rise above viewHeight.
						dragDY = 0;
					}
					// compare the bottom edge
					else if (viewHeight - (offsetY + dragDY) > contentHeight){
						dragDY = 0;
					}

					// onDraw adds dragDX and dragDY to the offsets, so each delta is applied once
					// per redraw.
					invalidate();
					this.lastTouchX = x;
					this.lastTouchY = y;
				}
				else if(event.getPointerCount() == 2){
					multiTouch = true;
					float x = event.getX(0);
					float y = event.getY(0);
					float xx = event.getX(1);
					float yy = event.getY(1);
					// record the center point of two fingers
					midX = (x + xx) / 2;
					midY = (y + yy) / 2;

					// calculate the distance of two fingers while zooming
					double spreadDistance = pointerDistance(event);
					// if the distance is larger, then it's zooming in
					if (spreadDistance > lastSpread) {
						mode = ZOOM_X_MODE;
					} else {
						mode = ZOOM_SMALL_MODE;
					}
					
					// if the scale now is smaller than max scale, or is large than min scale
					if ((mode == ZOOM_X_MODE && scale < 4 * minScale) || 
							(mode == ZOOM_SMALL_MODE && scale > minScale)) {
						
						// Ratio against the last applied spread; 200 to 220 gives 1.1.
						scaleRatio = (float)(spreadDistance / lastSpread);
						//Set new scale
						scale *= scaleRatio;
						//If larger than 4 * minScale
						if (scale > 4 * minScale){
							// Caps zoom at 4 × the fitted scale.
							scale = 4 * minScale;
						}
						else if (scale < minScale) {
							scale = minScale;
						}
						//Refresh
						invalidate();
						//Update
						lastSpread = spreadDistance;
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP: {
				// The pointer count still includes the finger being lifted, so 2 means one finger
				// remains.
				if (event.getPointerCount() == 2) {
					// restart the drag tracking when one of two fingers is lifted
					this.lastTouchX = -1;
					this.lastTouchY = -1;
				}
			}
			break;

		case MotionEvent.ACTION_UP: {
			//Reset
			this.lastTouchX = -1;
			this.lastTouchY = -1;

			// Only a gesture that never had two fingers sends message 1; multiTouch is then reset
			// for the next gesture.
			if (handler != null && (event.getPointerCount() == 1) && !multiTouch) {
				handler.sendEmptyMessage(1);
			}

			multiTouch = false;
			}
			break;
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch(mode) {
		// default pictures' height and width
		case DEFAULT_MODE:
			if (bitmap != null) {
				matrix.reset();
				int picWidth = bitmap.getWidth();
				int picHeight = bitmap.getHeight();
				// if the widht and height is less than that of view, pictures will display
				// with their original size, caculate the horizontal and vertical distance
				// to make them be centerded
				if (picWidth <= viewWidth && picHeight <= viewHeight) {
					float dx = (viewWidth - bitmap.getWidth()) / 2.0f;
					float dy = (viewHeight - bitmap.getHeight()) / 2.0f;
					matrix.postTranslate(dx, dy);
					// record the dx and dy distance
					offsetX = dx;
					offsetY = dy;
					// Images that already fit stay at 1.0, so a pinch can reach 4× their size.
					minScale = scale = 1.0f;
					contentWidth = picWidth;
					contentHeight = picHeight;
				} 
				// pictures' width is large than that of view
				else{
					// if width is much wider, then use view width and scale
					if (picWidth - viewWidth > picHeight - viewHeight) {
						// satisfy the layout
						float ratio = viewWidth / (picWidth * 1.0f);
						// The axis that overflows more sets the ratio. View 1080×1920 and picture
						// 2160×1000 give ratio 0.5 and dy (1920 - 500) / 2 = 710.
						matrix.postScale(ratio, ratio);
						float dy = (viewHeight - picHeight * ratio) / 2;
						matrix.postTranslate(0, dy);
						// record the scale while moving and the vertical offset
						offsetY = dy;
						minScale = scale = ratio;
					} 
					// otherwise use height and scale
					else {
						// satisfy the layout
						float ratio = viewHeight / (picHeight * 1.0f);
						matrix.postScale(ratio, ratio);
						float dx = (viewWidth - picWidth * ratio) / 2;
						matrix.postTranslate(dx, 0);
						// record the scale while moving and the horizontal offset
						offsetX = dx;
						minScale = scale = ratio;
					}
					contentWidth = picWidth * scale;
					contentHeight = picHeight * scale;
				}
				canvas.drawBitmap(bitmap, matrix, null);
			}
		default:
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, matrix, null);
			}
			break;
		case ZOOM_X_MODE:
		case ZOOM_SMALL_MODE:
			// Rebuilt each time from scale and the stored offsets, not from the previous matrix.
			matrix.reset();
			// set the scaling of matrix
			matrix.postScale(scale, scale);
			// use the current scale caculate pictures' width and height
			float picWidth = bitmap.getWidth() * scale;
			float picHeight = bitmap.getHeight() * scale;
			float newOffsetX;
			float newOffsetY;
			// if the current picture's widht is less than that of view center of the picture
			if (contentWidth < viewWidth) {
				newOffsetX = (viewWidth - picWidth) / 2;
			} 
			// otherwise use the zoomed point as center, coordinates put the top left as center
			else {
				// take the moved distance before zooming and the zooming point as factors
				newOffsetX = offsetX * scaleRatio + (this.midX) * (1 - scaleRatio);
				// This keeps the content point under the finger midpoint fixed. offsetX -100, midX
				// 300 and ratio 1.5 give -300, and the 400 px of content left of the midpoint
				// become 600, still ending at 300.
				if (newOffsetX > 0) {
					// if cannot see the left part
					newOffsetX = 0;
				} else if (viewWidth - newOffsetX > picWidth){ 
					// if cannot see the right part
					newOffsetX = viewWidth - picWidth;
				}
			}
			if (contentHeight < viewHeight) {
				newOffsetY = (viewHeight - picHeight) / 2;
			} else {
				// Same focus rule as X, using midY.
				newOffsetY = offsetY * scaleRatio + (this.midY) * (1 - scaleRatio);
				if (newOffsetY > 0){
					newOffsetY = 0;
				}
				else if (viewHeight - newOffsetY > picHeight){
					newOffsetY = viewHeight - picHeight;
				}
			}
			// record the values
			matrix.postTranslate(newOffsetX, newOffsetY);
			offsetX = newOffsetX;
			offsetY = newOffsetY;
			// Stored for the drag edge checks in onTouchEvent.
			contentWidth = picWidth;
			contentHeight = picHeight;
			canvas.drawBitmap(bitmap, matrix, null);
			break;
			
		case DRAG_MODE:
			matrix.reset();
			// add distance to both sides
			float moveX = offsetX + dragDX;
			float moveY = offsetY + dragDY;
			matrix.postScale(scale, scale);
			matrix.postTranslate(moveX, moveY);
			// Offsets accumulate, so each drag delta must be applied only once.
			offsetX = moveX;
			offsetY = moveY;
			canvas.drawBitmap(bitmap, matrix, null);
			break;

		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Sizes stay 0 until the first layout, which the fitting in DEFAULT_MODE depends on.
		if (changed) {
			// get the width and height after the layout
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
	}
}
