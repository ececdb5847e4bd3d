/*
 * One recorded touch sample, in raw screen coordinates with the status bar height removed.
 */
package com.norderio.screenshot.floatwindow;

final class TrailPoint {
	public float x;

	public float y;
	
	final FloatWindowSmallView owner;

	TrailPoint(FloatWindowSmallView floatWindowSmallView, float xpos, float ypos) {
		owner = floatWindowSmallView;
		x = xpos;
		y = ypos;
	}
}
