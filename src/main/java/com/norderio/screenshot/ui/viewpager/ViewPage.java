/*
 * Base class for one pager page that holds the host activity and a content view; getContentView
 * returns null until inflateLayout has run.
 */
package com.norderio.screenshot.ui.viewpager;

import android.app.Activity;
import android.view.View;

public abstract class ViewPage
{
	public Activity activity;
	protected View contentView;

	public ViewPage(Activity activity)
	{
		this.activity = activity;
	}

	public abstract void initialize();

	public final void inflateLayout(int layoutResId)
	{
		// Inflated with no parent, so the view stays unattached until the pager adapter adds it to
		// its container.
		this.contentView = this.activity.getLayoutInflater().inflate(layoutResId, null);
	}

	public final View getContentView()
	{
		return this.contentView;
	}
}
