package com.norderio.screenshot.ui.views;

/**
 * Class Name: AutoScrollTask
 * Description:
 * Automatic scroll in ad image viewpager
 */
final class AutoScrollTask
        implements Runnable {
    /**
     * Reads the pager's running flag and shared task directly.
     */
    final AdViewPager pager;

    AutoScrollTask(AdViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {

        /** getCount() 页面数目 **/
        if (this.pager.getAdapter().getCount() > 0) {
            /** getCurrentItem() 当前页 P = (P + 1) % count**/
            int currentPosition = (this.pager.getCurrentItem() + 1) % this.pager.getAdapter().getCount();
            // Wraps from the last page to the first: with 3 pages, 2 goes to 0.
            this.pager.setCurrentItem(currentPosition, true);
            // An empty adapter or a cleared running flag ends the chain, because nothing is
            // reposted.
            if (this.pager.running) {
                this.pager.postDelayed(this.pager.scrollTask, 5000L);
            }
        }
    }
}
