/*
 * Gives a calling layer access to ad actions for one activity and one ad request: starting APK
 * downloads, reporting show and request events, querying install, download and network state,
 * installing files and closing the activity. Package queries and event reporting go through the
 * shared AdContext's app context. UI-bound calls such as the toast, screen metrics and finish use
 * the activity. The AdRequest supplies the ad tag attached to every download and event. An
 * optional JSListener is told when a present call has been reported.
 */
package com.evnotor.ubk.sdk.ui.component;

import android.app.Activity;
import android.widget.Toast;

import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.util.EventReporter;
import com.evnotor.ubk.sdk.util.FileUtil;
import com.evnotor.ubk.sdk.util.Logger;
import com.evnotor.ubk.sdk.util.NetworkUtil;
import com.evnotor.ubk.sdk.util.AppInfoUtil;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.bean.AdInfoBean;
import com.evnotor.ubk.sdk.ui.component.api.AdRequest;

/**
 * Holds no state beyond the four references set at construction and through setListner, so every
 * call works directly on the shared AdContext and the given activity.
 */
public class UBKH5JsBridge {
	private static final String TAG = "UBKH5JsBridge";
	private Activity mActivity = null;
	private AdContext mAdContext = null;
	/**
	 * Stays null until setListner is called, and callToPresent checks it before use.
	 */
	private JSListener mListener = null;
	private AdRequest mAdReq = null;

	public UBKH5JsBridge(AdContext context, Activity activity, AdRequest adReq) {
		mAdContext = context;
		mActivity = activity;
		mAdReq = adReq;
	}

	/**
	 * Shows a short "downloading" toast, then hands the bean and the request's ad tag to the
	 * AdContext singleton got from the application context. Must run where a toast may be shown.
	 */
	private void downloadImmediately(AdInfoBean bean) {
		Toast.makeText(mActivity, "下载中...", Toast.LENGTH_SHORT).show();
		AdContext.getInstance(mActivity.getApplicationContext())
				.dispatchReqDownloadMessage(bean, mAdReq.getAdTag());
	}

	public void callToDownload(int app_id, int ad_id, String pkg_name,
			String ad_img_url, String ad_down_url) {
		// The literal 4 passed here equals AdRequest.AD_TYPE_RECOMMEND_WALL.
		AdInfoBean adInfoBean = new AdInfoBean(app_id, ad_id,
				4, pkg_name, ad_img_url,
				ad_down_url);
		Logger.debug(TAG, "callToDownload appid=" + app_id);

		// 应用不可用或还不存在时
		if (!AppInfoUtil.isAppAvailable(mAdContext.getAppContext(),
				adInfoBean.getPkg_name())) {
			// Downloads only when the package is not available, so a call for an app already
			// present does nothing beyond logging.
			this.downloadImmediately(adInfoBean);
		}
	}

	/**
	 * Unlike the five-argument overload, this one skips the availability check and always
	 * downloads. It also passes an APK name and a null last field to the bean.
	 */
	public void callToDownload(int app_id, int ad_id, String pkg_name,
			String ad_img_url, String ad_down_url, String apk_name) {
		AdInfoBean adInfoBean = new AdInfoBean(app_id, ad_id,
				4, pkg_name, ad_img_url,
				ad_down_url, apk_name, null);
		downloadImmediately(adInfoBean);
	}

	public void callToFinished() {
	}

	/**
	 * Reports an event whose fourth and fifth numeric arguments are 1 and 1, then notifies the
	 * listener. callToRequest sends the same event shape with 1 and 0.
	 */
	public void callToPresent(int ad_id, int appid) {
        Logger.debug(TAG, "callToPresent adid=" + ad_id + " to_appid=" + appid + " adTag=" + mAdReq.getAdTag());
		EventReporter.reportEvent(mActivity, AppInfoUtil.getAppKey(mActivity),
				appid, 1, 1, ad_id, AdRequest.AD_TYPE_RECOMMEND_WALL, mAdReq.getAdTag());
        if (mListener != null)
		    mListener.onLoadFinished();
	}

	/**
	 * The adInfoBean argument is not used; only the ids and the request's tag reach the report.
	 */
	public void callToRequest(AdInfoBean adInfoBean, int app_id, int ad_id) {
		EventReporter.reportEvent(mAdContext.getAppContext(),
				AppInfoUtil.getAppKey(mAdContext.getAppContext()), app_id, 1,
				0, ad_id, AdRequest.AD_TYPE_RECOMMEND_WALL, mAdReq.getAdTag());
	}

	public void close() {
		mActivity.finish();
	}

	/**
	 * Returns 0 when the AdContext has no package manager, so callers cannot tell that case from a
	 * status of 0 reported by the manager.
	 */
	public int getDownloadStatus(String ad_pkg_name) {
		int status = 0;
		if (mAdContext.getPkgManager() != null) {
			status = mAdContext.getPkgManager().getDownloadStatus(ad_pkg_name);
			Logger.debug(TAG, "getDownloadStatus status=" + status);
			return status;
		}
		return status;
	}

	public int getNetStatus() {
		int net_result = 0;
		net_result = NetworkUtil.getNetworkType(mActivity);
		Logger.debug(TAG, "getNetStatus status=" + net_result);
		return net_result;

	}

	/**
	 * Builds "height*width*density*densityDpi" from the activity's display metrics, for example
	 * "1920*1080*3.0*480".
	 */
	public String getScreenMetrics() {
		StringBuilder str = new StringBuilder(String.valueOf(mActivity
				.getResources().getDisplayMetrics().heightPixels))
				.append("*");
		str.append(String.valueOf(mActivity.getResources().getDisplayMetrics().widthPixels)).append("*");
		str.append(String.valueOf(mActivity.getResources().getDisplayMetrics().density)).append("*");
		str.append(String.valueOf(mActivity.getResources().getDisplayMetrics().densityDpi));
		return str.toString();
	}

	public void installPackage(String file_path) {
		AppInfoUtil.installApk(mAdContext.getAppContext(), file_path);
	}

	/**
	 * Derives the expected local file as the download dir, "/" and the file name taken from the
	 * download URL. When that URL is empty it uses the default download URL instead, then checks
	 * that path.
	 */
	public boolean isApkExist(AdInfoBean adInfoBean) {
		String apk_file_path = null;
		if (!adInfoBean.getAd_down_url().isEmpty())
			apk_file_path = SdkConfig.getDownloadDir()
					+ "/"
					+ FileUtil
							.getFileName(adInfoBean.getAd_down_url());
		else
			apk_file_path = SdkConfig.getDownloadDir()
					+ "/"
					+ FileUtil
							.getFileName(adInfoBean.getAd_def_down_url());

		return FileUtil.isFilePath(apk_file_path);
	}

	public boolean isInstallPackage(String ad_pkg_name) {
		boolean install = AppInfoUtil.isPackageInstalled(
				mAdContext.getAppContext(), ad_pkg_name);
		Logger.debug(TAG, "isInstallPackage pkgName=" + ad_pkg_name
				+ " found=" + install);
		return install;
	}

	public boolean isPackageDownloading(String ad_pkg_name) {
		// The null check comes first, so a missing package manager yields false instead of a call
		// on null.
		return mAdContext.getPkgManager() != null && mAdContext.getPkgManager().isPackageDownloading(ad_pkg_name);
	}

	/**
	 * Only reports whether the package is available; it returns that result and starts nothing.
	 */
	public boolean openApp(String pkg_name) {
		return AppInfoUtil.isAppAvailable(mAdContext.getAppContext(), pkg_name);
	}

	public void setListner(JSListener listner) {
		this.mListener = listner;
	}

}
