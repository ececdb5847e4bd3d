/*
 * Callbacks for the check result, download failure and download progress percent.
 */
package com.norderio.screenshot.update;

public interface UpdateCallback {
	public abstract void onUpdateChecked(UpdateInfo info);
	public abstract void onDownloadFailed();
    public abstract void onDownloadProgress(int percent);
}
