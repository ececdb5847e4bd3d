/*
 * Pairs a trail sample with its index in the recorded point list.
 */
package com.norderio.screenshot.floatwindow;

final class ExtremePoint {

	TrailPoint point;
	int index;
	
	final FloatWindowSmallView owner;
	
	ExtremePoint(FloatWindowSmallView floatWindowSmallView) {
		owner = floatWindowSmallView;
		index = 0;
	}
}
