/*
 * Checks a remote update config and drives the update flow through shared static state.
 * checkUpdate can download a JSON config into the app files directory, parse it into an UpdateInfo
 * and pass it to the caller's callback. showUpdateDialog then offers the update. Accepting goes
 * through UpdateDialogListener to showProgressDialog and startDownload, which picks a target path
 * and starts a DownloadThread. That thread reads the static context, callback, progressDialog and
 * useExternalStorage fields set here, and uses fetchApkSize and createHttpClient for its requests,
 * so context must be set through getInstance before any other method runs.
 */
package com.norderio.screenshot.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.DeviceUtils;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.FileUtils;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {

    private static final String TAG = "AppUpdateHelper";
    private static AppUpdateHelper instance = null;

    /**
     * Views of the progress dialog, bound by showProgressDialog and read by updateProgress; each
     * new progress dialog rebinds them.
     */
    private static TextView titleText;
    private static TextView percentText;
    private static ProgressBar progressBar;
    static Dialog progressDialog;
    /**
     * Static and shared with DownloadThread, yet written through the constructor, so the most
     * recently constructed helper decides which context every static method uses.
     */
    static Context context;
    /**
     * Set by startDownload before the thread starts and read by DownloadThread to choose between
     * writing to apkPath directly and using openFileOutput; volatile so the download thread sees
     * the value written on the calling thread.
     */
    static volatile boolean useExternalStorage;

    /**
     * Set by showUpdateDialog, not by checkUpdate, whose parameter of the same name shadows it;
     * DownloadThread reports progress and failure through it.
     */
    static UpdateCallback callback = null;
    /**
     * Replaced with a fresh UpdateInfo on each checkUpdate call, so a failed check hands back an
     * object with default fields.
     */
    public UpdateInfo updateInfo = null;

    private AppUpdateHelper(Context context) {

        this.context = context;
    }

    public static AppUpdateHelper getInstance(Context context) {

        if (AppUpdateHelper.instance == null) {
            synchronized (AppUpdateHelper.class) {
                if (AppUpdateHelper.instance == null) {
                    // the new helper is not stored; each call replaces the shared context
                    return new AppUpdateHelper(context);
                }
            }
        }
        return AppUpdateHelper.instance;
    }

    public final void checkUpdate(UpdateCallback callback) {

        this.updateInfo = new UpdateInfo();
        JSONObject jsonObj = null;

        try {
            // The config is fetched only when this preference is set; otherwise whatever
            // update_config file is already in the files directory is parsed.
            if (FileUtil.getBooleanPref(context, "prefs_random_update")) {
                boolean result = FileUtils.downloadFile("https://update.example/api/appconfig/get_update_config",
                        context.getFilesDir().getAbsolutePath(), "update_config");
                // Gives at most two retries after the first attempt: --count yields 1 and then 0
                // before reaching -1, so no more than three downloads are tried.
                int count = 2;
                while (!result && --count >= 0) {
                    result = FileUtils.downloadFile("https://update.example/api/appconfig/get_update_config",
                            context.getFilesDir().getAbsolutePath(), "update_config");
                }
            }
            String config = FileUtils.readFileToString(new File(context.getFilesDir().getAbsolutePath(), "update_config"));

            FileUtil.logText(config);
            // strip a leading byte order mark
            if (config != null && config.startsWith("\uFEFF")) {
                config = config.substring(1);
            }
            // An empty or missing config leaves jsonObj null, so the fields below keep their
            // defaults.
            if (config != null && config.length()  > 0) {
                jsonObj = new JSONObject(config);
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        }

        // Parse and I/O errors are swallowed above, so the callback still runs, with an UpdateInfo
        // whose fields are unset.
        UpdateInfo info = this.updateInfo;
        if (jsonObj != null) {
            info.versionCode = jsonObj.optInt("version_code", 0);
            info.versionName = jsonObj.optString("version_name");
            info.updateDate = jsonObj.optString("update_date");
            info.autoUpdate = jsonObj.optInt("auto_update", 0) == 1;
            info.forceUpdate = jsonObj.optInt("force_update", 0) == 1;
            info.updateLog = jsonObj.optString("update_log", "");
            info.updateLogEnglish = jsonObj.optString("update_log_engish", "");
            info.packageUrl = jsonObj.optString("package_url", "");
            // type is 0 when version_code is absent or 0, and 1 otherwise; for example,
            // version_code 42 gives type 1.
            info.type = info.versionCode == 0 ? 0 : 1;
            // prompt is true when either auto_update or force_update equals 1.
            info.prompt = info.autoUpdate || info.forceUpdate;
        }

        // The download and parse run synchronously, so the callback fires on the same thread that
        // called checkUpdate.
        if (callback != null) {
            callback.onUpdateChecked(this.updateInfo);
        }
    }

    /**
     * Writes percent into the progress views only while a progress dialog exists; it touches views
     * directly, so it must run on the UI thread.
     */
    public static void updateProgress(int percent) {
        if (progressDialog != null) {
            if (percentText != null) {
                percentText.setText(percent + "%");
            }
            if (progressBar != null) {
                progressBar.setProgress(percent);
            }
        }
    }

    /**
     * With external storage, the target is Download/update_package.apk under the storage root. If
     * that root does not exist, fullPath stays null and DownloadThread reports failure at once.
     * Without external storage, the target is update_package.apk in the files directory, the same
     * file openFileOutput writes.
     */
    static void startDownload(UpdateInfo info) {

        boolean canUseExternalStorage = PrefsUtil.isExternalStorageAvailable();
        String fullPath = null;
        if (!canUseExternalStorage) {
            fullPath = context.getFilesDir().getPath() + File.separatorChar + "update_package.apk";
            canUseExternalStorage = false;
        } else {
            String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
            File dir = new File(externalStoragePath);
            if (dir.exists()) {
                fullPath = externalStoragePath + File.separatorChar + "Download" + File.separatorChar
                        + "update_package.apk";
            }
            canUseExternalStorage = true;
        }
        // Published before the thread starts so DownloadThread writes to the location chosen here.
        useExternalStorage = canUseExternalStorage;
        if (fullPath != null) {
            File file = new File(fullPath);
            // Removes an earlier package so a failed download cannot leave a stale APK at this
            // path.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        new DownloadThread(info, fullPath).start();
    }


    /**
     * Stores the callback for the download phase, then shows a two-button dialog if the network is
     * up, or a short toast if it is not.
     */
    public static void showUpdateDialog(UpdateInfo info, UpdateCallback callback) {

        AppUpdateHelper.callback = callback;

        if (DeviceUtils.isNetworkAvailable(context)) {
            if (context != null) {
                String versionName = info.versionName;
                String updateDate = info.updateDate;
                String body = "";
                if (versionName != null) {
                    body = context.getString(R.string.notify_update_version, versionName);
                } else {
                    body = context.getString(R.string.notify_update);
                }
                // The log follows the device language: updateLog for Chinese and updateLogEnglish
                // otherwise; an empty log leaves only the version line in the body.
                String updateLog = FileUtil.isChineseLanguage(context) ?
                        info.updateLog : info.updateLogEnglish;
                if (!TextUtils.isEmpty(updateLog)) {
                    body  = body + "\n" + updateLog;
                }
                String title = "";
                // With no update date, the title is a fixed string; otherwise notify_update_title
                // is formatted with the app name, and the date itself is not shown.
                if (updateDate == null || updateDate.length() <= 0) {
                    title = context.getString(R.string.notify_update_title_no_date);
                } else {
                    title = String.format(context.getString(R.string.notify_update_title),
                            context.getString(R.string.app_name_zh));
                }
                UpdateDialogListener listener = new UpdateDialogListener(context, info);
                CustomAlertDialog dialog = new CustomAlertDialog(context);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The dialog is 85% of the display width; for example, a 1080 px display gives 918
                // px.
                lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.85f);
                dialogWindow.setAttributes(lp);
                dialog.setButtonMode(2);
                // The positive button carries the cancel label and the negative button the agree
                // label; UpdateDialogListener relies on this pairing and starts the download on
                // BUTTON_NEGATIVE.
                dialog.setPositiveButton(R.string.update_cancel, listener);
                dialog.setNegativeButton(R.string.update_agree, listener);
                dialog.setTitle(title);
                dialog.setMessage(body);
                dialog.setCancelable(true);
                // Cancelling the dialog reaches the same listener, which closes the activity when
                // the update is forced.
                dialog.setOnCancelListener(listener);
                dialog.show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.download_config_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a full GET only to read the Content-Length. It returns 0 for a non-200 status or any
     * exception, and -1 when the entity length is unknown; callers treat any value at or below 0
     * as failure. The client is shut down in finally, so the body is never read.
     */
    static long fetchApkSize(String url){
        long apkSize = 0;
        HttpGet getRequest = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(getRequest);
            HttpEntity entity = httpResponse.getEntity();

            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return apkSize;
            }
            apkSize = entity.getContentLength();
        } catch (Exception e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        LogUtil.debug(TAG, "DownloadManager.GetNewApkSize(), contentLength: " + apkSize);
        return apkSize;
    }

    /**
     * Replaces any showing progress dialog with a new non-cancelable one and rebinds the static
     * views, so updateProgress always targets the latest dialog.
     */
    public static void showProgressDialog(Context context) {
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.force_upgrade_progress_layout, null);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new Dialog(context, R.style.CustomDialogTheme);
            progressDialog.setContentView(layout);
            progressDialog.setCancelable(false);
            Window dialogWindow = progressDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.85f);
            dialogWindow.setAttributes(lp);
            percentText = (TextView) layout.findViewById(R.id.downloadPercent);
            progressBar = (ProgressBar) layout.findViewById(R.id.downloadProgress);
            titleText = (TextView) layout.findViewById(R.id.dialog_title);
            TextView tvDowned = (TextView) layout.findViewById(R.id.downloadTitle);
            titleText.setText(context.getString(R.string.downloading_string));
            tvDowned.setText(context.getString(R.string.downloaded_string));
            // A maximum of 100 lets the bar take percentages directly.
            progressBar.setMax(100);
            progressDialog.show();
        }
    }

    /**
     * Builds the client used for the APK body: HTTP/1.1, 10 s to obtain a pooled connection and 10
     * s to connect. Only the http scheme on port 80 is registered with the connection manager.
     */
    static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, true);

        ConnManagerParams.setTimeout(params, 10000L);
        HttpConnectionParams.setConnectionTimeout(params, 10000);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        return new DefaultHttpClient(conMgr, params);
    }
}
