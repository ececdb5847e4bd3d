package com.norderio.screenshot.update;

/**
 * The update config as AppUpdateHelper parses it from files/update_config.
 */
public final class UpdateInfo {
	public int versionCode;
	public String versionName;
	public String updateDate;
	public boolean autoUpdate;
	public boolean forceUpdate;
	public String updateLog;
	public String updateLogEnglish;
	public String packageUrl;
	/** set when versionCode is above the installed one */
	public boolean hasNewVersion;
	/** whether the dialog is shown */
	public boolean prompt;
	/** 0: no config, 1: an update config */
	public int type;
}
