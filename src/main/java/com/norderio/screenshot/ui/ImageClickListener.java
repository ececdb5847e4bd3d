/*
 * Click handler set on each pager image, so that a tap toggles the details screen's bars through
 * ImageDetailsActivity.animateBars on the adapter's activity.
 */
package com.norderio.screenshot.ui;

import android.view.View;

final class ImageClickListener implements View.OnClickListener {
	/**包装之后的类*/
	final ImagePagerAdapter adapter;

	/**构造器.*/
	ImageClickListener(ImagePagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		ImageDetailsActivity.animateBars(adapter.activity);
	}
}
