package com.norderio.screenshot.ui.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Each list element is a View that also serves as its own page key.
 */
final class PageListAdapter
extends PagerAdapter
{
	private List pages;

	/**Ctor**/
	public PageListAdapter(List l)
	{
		this.pages = l;
	}

	/**销毁Item(View)**/
	@Override
	public final void destroyItem(ViewGroup paramViewGroup, int typeId, Object o)
	{
		// Removes by position, so the list order must match what the pager was given.
		paramViewGroup.removeView((View)this.pages.get(typeId));
	}

	/**获取数量**/
	@Override
	public final int getCount()
	{
		return this.pages.size();
	}

	/**实例化Item(View)**/
	@Override
	public final Object instantiateItem(ViewGroup viewGroup, int typeId)
	{
		View view = (View)this.pages.get(typeId);
		// A view can have only one parent, and addView throws if it is still attached elsewhere.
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
