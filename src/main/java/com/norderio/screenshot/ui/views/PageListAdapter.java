/*
 * Adapts a list of ready-made views to a ViewPager. Each page's key is the view itself, added to
 * the container on instantiate and removed on destroy; the list is held as given, not copied.
 */
package com.norderio.screenshot.ui.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class PageListAdapter
extends PagerAdapter
{
	private List pages;

	/**Ctor**/
	public PageListAdapter(List pages)
	{
		this.pages = pages;
	}

	/**销毁Item(View)**/
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object)
	{
		// Looked up by position, so the list must still hold the same view at this index when the
		// pager destroys it.
		container.removeView((View)this.pages.get(position));
	}

	/**获取数量**/
	@Override
	public final int getCount()
	{
		return this.pages.size();
	}

	/**实例化Item(View)**/
	@Override
	public final Object instantiateItem(ViewGroup viewGroup, int position)
	{
		View view = (View)this.pages.get(position);
		// addView fails for a view that already has a parent, so each entry must be a separate
		// view not attached elsewhere.
		viewGroup.addView(view);
		return view;
	}

	/**检查View是否来自当前Object**/
	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
