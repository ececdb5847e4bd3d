/*
 * Rechecks the download states of the more-tools items in the background, then redraws the list
 * adapter in onPostExecute. A cancelled run sets a flag so that no redraw happens.
 */
package com.norderio.screenshot.ui;

import android.os.AsyncTask;

import com.norderio.screenshot.util.LogUtil;

/** 
 * 刷新列表
 */
final class ToolRefreshTask extends AsyncTask {
    final MoreToolActivity activity;
    private boolean cancelled = false;

    private ToolRefreshTask(MoreToolActivity moreToolActivity) {
		this.activity = moreToolActivity;
	}

    /**
     * The unused byte only selects this package-visible constructor.
     */
    ToolRefreshTask(MoreToolActivity moreToolActivity, byte unused) {
        this(moreToolActivity);
    }

	@Override
	protected final Object doInBackground(Object... obj) {
        LogUtil.log("MoreToolActivity", "running");
        if (activity.items != null && activity.items.size() != 0)
            activity.downloadManager.checkTaskStates(activity.items);
        // onPostExecute does not use this result beyond passing it to super.
        return 0;
    }

    @Override
    protected final void onCancelled() {
        LogUtil.log("MoreToolActivity", "cancel");
        cancelled = true;
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        LogUtil.log("MoreToolActivity", "onPostExecute");
        if (activity.recommendApp != null && !cancelled) {
            activity.recommendApp.notifyDataSetChanged();
        }
        super.onPostExecute(obj);
    }
}
