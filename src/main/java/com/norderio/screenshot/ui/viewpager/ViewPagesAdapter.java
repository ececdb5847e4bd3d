/*
 * Supplies two fixed pages, settings and tools, to a ViewPager and colors the two tab labels to
 * mark the selected one. The constructor builds and initializes the pages in order, so their
 * content views exist before the pager asks for them. instantiateItem and destroyItem add and
 * remove those same views instead of creating new ones, and the ViewPage object is the key the
 * pager tracks. create stores the newest adapter in a static field, which release clears after
 * emptying the page list.
 */
package com.norderio.screenshot.ui.viewpager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.ui.SettingsPage;
import com.norderio.screenshot.ui.ToolsPage;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewPagesAdapter extends PagerAdapter {
    /**
     * Set by create and cleared by release; holds the most recently created adapter.
     */
    private static ViewPagesAdapter instance;
	private Context context;
	public ArrayList pages;
    private int selectedPosition = 0;
    private TextView tabOne;
    private TextView tabTwo;
	
	private ViewPagesAdapter(Activity activity, TextView tabOne, TextView tabTwo) {
		// Used only to resolve the tab colors in updateTabColors.
		this.context = activity.getApplicationContext();
		this.pages = new ArrayList();
		this.pages.add(new SettingsPage(activity));
		// The add order fixes the positions: index 0 is SettingsPage and index 1 is
		// ToolsPage. These match tabOne and tabTwo in updateTabColors.
		this.pages.add(new ToolsPage(activity));
		
		this.tabOne = tabOne;
		this.tabTwo = tabTwo;

		// Each page initializes here, before the pager can call instantiateItem, so it has a
		// content view to add.
		for (Iterator i = this.pages.iterator(); i.hasNext();) {
			ViewPage page = (ViewPage) i.next();
			page.initialize();
		}
	}

	/**
	 * Each call builds new pages and replaces the stored instance; an earlier adapter is not
	 * released here.
	 */
	public static ViewPagesAdapter create(Activity activity, TextView tabOne, TextView tabTwo) {
		instance = new ViewPagesAdapter(activity, tabOne, tabTwo);
		return instance;
	}
	
	public final void initPages() {
		for (Iterator i = this.pages.iterator(); i.hasNext();) {
			i.next();
		}
	}
	
	public final void updateTabColors(int position) {
		this.selectedPosition = position;

		// Positions other than 0 and 1 leave both labels unchanged, though selectedPosition still
		// records them.
		switch (position) {
		case 0:
			this.tabOne.setTextColor(this.context.getResources().getColor(R.color.actionbar_buttom_press));
			this.tabTwo.setTextColor(this.context.getResources().getColor(R.color.actionbar_buttom_normal));
			break;
		case 1:
			this.tabOne.setTextColor(this.context.getResources().getColor(R.color.actionbar_buttom_normal));
			this.tabTwo.setTextColor(this.context.getResources().getColor(R.color.actionbar_buttom_press));
			break;
		}
	}
	
	public final void refreshPages() {
		for (Iterator i = this.pages.iterator(); i.hasNext();) {
			i.next();
		}
	}
	
	public final void release() {
		for (Iterator i = this.pages.iterator(); i.hasNext();) {
			i.next();
		}

		// With the list empty, getCount returns 0.
		this.pages.clear();
		instance = null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; the ViewPage stays in the list so instantiateItem can add the
		// same view again later.
		container.removeView(((ViewPage) this.pages.get(position)).getContentView());
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// An object not in the list gives -1, which equals PagerAdapter.POSITION_UNCHANGED, so no
		// page is ever reported as removed.
		return this.pages.indexOf(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(((ViewPage) this.pages.get(position)).getContentView());
		// The pager keys this page by the ViewPage, which isViewFromObject maps back to its
		// content view.
		return this.pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ViewPage)object).getContentView();
	}
}
