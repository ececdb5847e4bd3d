/*
 * Draws a row of page dots near the bottom edge, packed against the right, with the dot for the
 * current position brighter than the rest. setCount and setPosition store a value and redraw; with
 * fewer than two pages nothing is drawn.
 */
package com.norderio.screenshot.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsView extends View
{
	private Paint paint;

	/**Position of dot**/
	private int position;
	/**Number of dots**/
	private int count;

	public DotsView(Context context) {
		super(context);

		initPaint();
	}

	public DotsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaint();
	}

	public DotsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		// setColor in onDraw also sets the alpha from the color, so this alpha of 100 is replaced
		// on the first dot.
		paint.setAlpha(100);
	}

	public DotsView(Context context, int position, int count) {
		super(context);
		this.position = position;
		this.count = count;

		initPaint();
	}

	/**Set count**/
	public final void setCount(int count) {
		this.count = count;
		invalidate();
	}

	/**Set position**/
	public final void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        /**dots are drawn starting from the right edge**/
		if (count >= 2){
			// Dot i is centered 30 * i px left of the right edge, 30 px above the bottom, radius
			// 10; with count 3 the centers sit at width - 30, - 60 and - 90.
			for (int i = 1; i <= count; i++) {
                /**the dot with i == count - position is the selected one**/
				if (i == count - position) {
					// Position 0 matches i = count, the leftmost dot, so positions run left to
					// right; with count 3, position 2 lights i = 1, the rightmost. A position
					// outside 0 to count - 1 lights none.
					paint.setColor(Color.parseColor("#FFFFFFFF"));
				} else {
					paint.setColor(Color.parseColor("#99F2F2F2"));
				}
				canvas.drawCircle(this.getWidth()-i * 30, this.getHeight() - 30, 10.0F, paint);
			}
		}
	}
}
