/*
 * Static helpers that read device and package information from platform services: SDK level,
 * version code and name, free disk space, model, device id, and network and Wi-Fi state. Two
 * values are kept in preferences through PrefsUtil. The channel is looked up in preferences, then
 * in manifest meta-data, then in a raw config resource, and finally falls back to
 * "default_channel"; only a value that was actually found is stored. The uuid is created once and
 * stored.
 */
package com.norderio.screenshot.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.baidu.android.common.util.CommonParam;
import com.norderio.screenshot.R;

import java.io.IOException;
import java.io.InputStream;

public class DeviceUtils {

	/**
	 * 获取SDK 版本
	 * 
	 * @return SDK 版本
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取程序自身的版本代码
	 * 
	 * @param context
	 *            上下文
	 * @return 版本代码
	 */
	public static int getVersionCode(Context context) {
		return getVersionCodeOf(context, context.getPackageName());
	}

	/**
	 * 获取某个安装包的版本代码
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            安装包名称
	 * @return 版本代码
	 */
	public static int getVersionCodeOf(Context context, String packageName) {
		// Stays -1 when the package is not installed.
		int result = -1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			result = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取指定路径所在磁盘的可用空间的大小
	 * 
	 * @param path
	 *            路径
	 * @return 磁盘空间的大小
	 */
	public static int getAvailableSpaceMb(String path) {
		long availableBlocks;
		if (path == null) {
			availableBlocks = 0;
		} else {
			// Free bytes are available blocks times block size; shifting right by 20 divides by
			// 1,048,576 and rounds down. For example, 5000 blocks of 4096 bytes is 20,480,000
			// bytes, which gives 19 MB. A null path gives 0.
			StatFs fsInfo = new StatFs(path);
			long blockSize = fsInfo.getBlockSize();
			availableBlocks = fsInfo.getAvailableBlocks();
			availableBlocks *= blockSize;
			availableBlocks = availableBlocks >>> 20;

		}
		return (int) availableBlocks;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获取程序自身的版本名称
	 * 
	 * @param context
	 *            上下文
	 * @return 版本名称
	 */
	public static String getVersionName(Context context) {
		return getVersionNameOf(context, context.getPackageName());
	}

	/**
	 * 获取某个安装包的版本名称
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            安装包名称
	 * @return 版本名称
	 */
	private static String getVersionNameOf(Context context, String packageName) {
		// Stays null when the package is not installed.
		String result = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			result = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getChannel(Context context) {
		String channel = PrefsUtil.getString(context, "channel");
		// The default is not stored, so a later call tries the manifest and config again.
		if (channel == null) {
			channel = readChannelFromManifest(context);
			if (channel == null) {
				// 当渠道读不到的时候，缺省改为default_channel
				channel = "default_channel";
			} else {
				PrefsUtil.putString(context, "channel", channel);
			}
		}
		return channel;
	}

	public static String getUuid(Context context) {
		String uuid;
		// The lock on the class makes one thread both create and store the id, so two concurrent
		// first calls cannot store different values. Logging happens outside the lock.
		synchronized (DeviceUtils.class) {
			uuid = PrefsUtil.getString(context, "uuid");
			if (uuid == null) {
				uuid = CommonParam.getCUID(context);
				PrefsUtil.putString(context, "uuid", uuid);
			}
		}
		LogUtil.debug("DeviceManager", "app UUid: " + uuid);
		return uuid;
	}

	/**
	 * 获取设备串号
	 * 
	 * @param context
	 *            上下文
	 * @return 设备串号
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the device has no telephony service.
		if (tm != null) {
			return tm.getDeviceId();
		} else {
			return null;
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return 若为真，则网络可用；否则，网络不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// Requires an active network that reports itself available; with no active network the
			// result is false.
			if (networkInfo != null && networkInfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断is WLAN连接是可用的
	 * 
	 * @param context
	 *            上下文
	 * @return 若为真，则wifi可用；否则，wifi不可用
	 */
	public static boolean isWifiConnected(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// An IP address of 0 means no address has been assigned, and missing connection info
		// counts as 0. Both Wi-Fi enabled and a non-zero address are needed for true.
		WifiInfo wi = wm.getConnectionInfo();
		int ipAddress = wi == null ? 0 : wi.getIpAddress();
		return wm.isWifiEnabled() && ipAddress != 0;
	}

	private static String readChannelFromManifest(Context context) {
		String channel = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Returns null when the meta-data has no such key. The raw config fallback below is
			// reached only when the package lookup fails.
			channel = ai.metaData.getString("BaiduMobAd_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error("DeviceManager", "get channel NameNotFoundException");
			channel = readChannelFromConfig(context);
		}
		return channel;
	}

	private static String readChannelFromConfig(Context context) {
		String channel = null;
		InputStream ips = null;
		try {
			ips = context.getResources().openRawResource(R.raw.tnconfig);
			// Uses a single read into a 4096-byte buffer. The bytes read, decoded as UTF-8 and not
			// trimmed, become the channel; if the resource is empty the result is null.
			byte[] data = new byte[4096];
			int count = ips.read(data);
			if (count > 0) {
				channel = new String(data, 0, count, "UTF-8");
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the resource whether the read succeeded or failed.
			if (ips != null) {
				try {
					ips.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return channel;
	}
}
