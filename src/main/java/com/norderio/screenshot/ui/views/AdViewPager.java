/*
 * ViewPager that pages through a list of views and can advance itself on a timer. startAutoScroll
 * posts AutoScrollTask after five seconds; the task moves to the next page, wrapping at the end,
 * and reposts itself while running is true.
 */
package com.norderio.screenshot.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

public class AdViewPager extends ViewPager {
	Runnable scrollTask = new AutoScrollTask(this);
	boolean running = false;

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdViewPager(Context context) {
		super(context);
	}

	public final void startAutoScroll() {
		// The flag keeps a second call from queuing a second task, which would double the scroll
		// rate.
		if (!this.running) {
			postDelayed(this.scrollTask, 5000L);
		}
		this.running = true;
	}

	public final void setPages(List pages) {
		getContext();
		// Every item in the list must be a View, since the adapter casts each one.
		setAdapter(new PageListAdapter(pages));
	}

}
