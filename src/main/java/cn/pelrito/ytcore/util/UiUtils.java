/*
 * Provides small UI helpers: dip-to-pixel conversion, a network check, clipboard copying via
 * ClipboardTask, and a single shared ProgressDialog that showProgress replaces and dismissProgress
 * clears.
 */
package cn.pelrito.ytcore.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public final class UiUtils {
	/**
	 * Only one dialog exists at a time; dismissProgress also nulls this field, so a second call
	 * does nothing.
	 */
	private static ProgressDialog progressDialog;

	public static int dipToPx(Context context, float dip) {
	  float density = context.getResources().getDisplayMetrics().density;
	  // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
	  // 0.5 = 5 px.
	  return (int) (dip * density + 0.5f);
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static Boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Both no active network and a network that reports itself unavailable give false.
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}
	
	public static final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public static final void showProgress(Activity activity, String message, boolean finishOnCancel) {
		// Any dialog still showing is dismissed before the static reference is replaced.
		dismissProgress();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new CancelFinishListener(finishOnCancel, activity));
		progressDialog.show();
    }
	
	public static void copyToClipboard(Handler handler, Context context, String text) {
        handler.post(new ClipboardTask(context, text));
    }
}
