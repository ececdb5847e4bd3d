/*
 * Feeds a fixed list of prebuilt Views to a ViewPager. Each page object is the View itself, added
 * to and removed from the container by its position in the list.
 */
package cn.pelrito.youtui_template;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SharePagerAdapter extends PagerAdapter {
	private ArrayList views;

	public SharePagerAdapter(ArrayList views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity comparison is enough because instantiateItem returns the very View it adds
		// to the container.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the stored view at that position rather than casting the passed object; both
		// refer to the same view.
		container.removeView((View) views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) views.get(position));
		return views.get(position);
	}

}
