/*
 * Adds app details to the base download task and keeps the apk name in step with the base class's
 * file name: the five-argument constructor and setApkName both store the name with ".apk"
 * appended. appSize is set by neither constructor, so it stays null until setAppSize is called,
 * and DownloadDao writes whatever it holds.
 */
package com.norderio.screenshot.download;

/**
 * Holds an app's metadata on top of the download state kept by BaseDownloadTask.
 */
public final class DownloadTask extends BaseDownloadTask {

    private String apkName;
	private String appName;
	private String packageName;
	private String description;
	private String appIcon;
	private String appSize;
	
	/**
	 * Starts with empty strings, which gives the file name ".apk", then calls the base class's
	 * advanceState, which the five-argument constructor does not call.
	 */
	public DownloadTask() {
		this("", "", "", "", "");
		advanceState();
	}
	
	public DownloadTask(String apkName, String appName,
			String pkgName, String description, String icon) {
		super();
		this.apkName = apkName;
		// For example, "viewer" gives "viewer.apk"; a null apkName gives "null.apk" through string
		// concatenation.
		setFileName(apkName + ".apk");
		this.appName = appName;
		this.packageName = pkgName;
		this.description = description;
		this.appIcon = icon;
	}

	public final String getApkName() {
		return apkName;
	}

	public final void setApkName(String apkName) {
		this.apkName = apkName;
		setFileName(apkName + ".apk");
	}

	public final String getAppName() {
		return appName;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getAppIcon() {
		return appIcon;
	}

	public final void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public final String getAppSize() {
		return appSize;
	}

	public final void setAppSize(String appSize) {
		this.appSize = appSize;
	}

}
