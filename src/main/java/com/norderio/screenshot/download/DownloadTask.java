package com.norderio.screenshot.download;

/**
 * Holds an app's metadata on top of the download state kept by DownloadTask2.
 */
public final class DownloadTask extends DownloadTask2 {

    private String apkName;
	private String appName;
	private String packageName;
	private String fileName2;
	private String appIcon;
	private String appSize;
	
	public DownloadTask() {
		// With an empty apk name, the file name becomes ".apk".
		this("", "", "", "", "");
		advanceState();
	}
	
	public DownloadTask(String apkName, String appName,
			String pkgName, String fileName, String icon) {
		super();
		this.apkName = apkName;
		// The file name always follows the apk name, so "app" gives "app.apk". setApkName keeps
		// this rule.
		setFileName(apkName + ".apk");
		this.appName = appName;
		this.packageName = pkgName;
		this.fileName2 = fileName;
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

	public final String getFileName2() {
		return fileName2;
	}

	public final void setFileName2(String fileName) {
		this.fileName2 = fileName;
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
