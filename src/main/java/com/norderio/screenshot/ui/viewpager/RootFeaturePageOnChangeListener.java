/*
 * Moves a tab indicator image and recolors the tab labels whenever the pager settles on a new
 * page. Each selection animates the indicator sideways over 300 ms from the old page's slot to the
 * new one, records the new index in currentPage, and has the adapter recolor the labels.
 */
package com.norderio.screenshot.ui.viewpager;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class RootFeaturePageOnChangeListener
    implements ViewPager.OnPageChangeListener {
	private int pageWidth;
	private ImageView indicator;
	private int currentPage = 0;
	private ViewPagesAdapter adapter;

	public RootFeaturePageOnChangeListener(ViewPagesAdapter adapter,
	                                       int iconLeftPadding, int iconWidth,
	                                       ImageView indicator) {
		// Width of one tab slot is the icon plus padding on both sides; padding 10 and icon 40
		// give 60 px per slot.
		this.pageWidth = (iconLeftPadding * 2 + iconWidth);
		this.indicator = indicator;
		this.adapter = adapter;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Built before currentPage changes, so the start X is the previous slot; moving from page
		// 0 to 1 with 60 px slots translates from 0 to 60.
		Animation animation = new TranslateAnimation(this.pageWidth * this.currentPage,
				this.pageWidth * position, 0.0F, 0.0F);
		this.currentPage = position;
		this.adapter.updateTabColors(this.currentPage);
		// Fill-after keeps the indicator at the end position once the animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(300L);
		this.indicator.startAnimation(animation);
	}
}
