/*
 * Reports whether a given social app is installed by scanning the full installed-package list from
 * PackageManager for an exact package-name match. Each public check names one package, except the
 * QQ check, which accepts either of two.
 */
package cn.pelrito.ytcore.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public final class PackageChecker {
	public static boolean isWeiboInstalled(Context context) {
		return isPackageInstalled(context, "com.sina.weibo");
	}

	private static boolean isPackageInstalled(Context context, String packageName) {
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);

		for (PackageInfo packageInfo : packageInfos) {
			// Each call walks the whole list again, so isQqInstalled scans it twice when the first
			// package is absent.
			if ((packageInfo.applicationInfo.packageName).equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isQqInstalled(Context context) {
		return isPackageInstalled(context, "com.tencent.mobileqq") || isPackageInstalled(context, "com.tencent.qqlite");
	}

	public static boolean isQzoneInstalled(Context context) {
		return isPackageInstalled(context, "com.qzone");
	}

	public static boolean isRenrenInstalled(Context context) {
		return isPackageInstalled(context, "com.renren.mobile.android");
	}

	public static boolean isWechatInstalled(Context context) {
		return isPackageInstalled(context, "com.tencent.mm");
	}
}
