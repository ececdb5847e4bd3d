/*
 * Tracks app downloads from request to install and reports each step through EventReporter.
 * Download requests arrive as messages through dispatch and are queued in four lists guarded by
 * mObjDownLock: pending, downloading, waiting and finished. FileDownloadThread runs each download
 * and calls back onDownloadStatus, which moves the entry between lists and saves the pending and
 * finished lists in PrefsStore under "appubk_pack_down" so initialize can resume them. A separate
 * encrypted active file, guarded by mPkgActive, records which app led to which, so appActive can
 * report this app's activation together with its source. release unregisters the package broadcast
 * receiver that the constructor registers.
 */
package com.evnotor.ubk.sdk.core.pkgmg;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.config.DownloadConfig;
import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.config.SdkFlags;
import com.evnotor.ubk.sdk.util.ApiClient;
import com.evnotor.ubk.sdk.util.AppInfoUtil;
import com.evnotor.ubk.sdk.util.CryptoUtil;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.EventReporter;
import com.evnotor.ubk.sdk.util.FileUtil;
import com.evnotor.ubk.sdk.util.Logger;
import com.evnotor.ubk.sdk.util.NetworkUtil;
import com.evnotor.ubk.sdk.util.PrefsStore;
import com.evnotor.ubk.sdk.util.ResponseCodes;
import com.evnotor.ubk.sdk.core.AdContext;
import com.evnotor.ubk.sdk.core.IBaseModel;
import com.evnotor.ubk.sdk.core.bean.BaseRequestHeader;
import com.evnotor.ubk.sdk.core.bean.BaseResponseHeader;
import com.evnotor.ubk.sdk.core.bean.DownloadInfoBean;
import com.evnotor.ubk.sdk.core.bean.DownloadListBean;
import com.evnotor.ubk.sdk.core.bean.EventBean;
import com.evnotor.ubk.sdk.core.bean.PkgActiveInfoBean;
import com.evnotor.ubk.sdk.core.bean.PkgActiveListBean;
import com.evnotor.ubk.sdk.core.bean.SessionBean;
import com.evnotor.ubk.sdk.core.statistic.StatisticManager;
import com.evnotor.ubk.sdk.base.net.IHttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lives as a process-wide singleton. It both handles messages (IBaseModel) and receives download
 * progress from FileDownloadThread (FileDownloadListener).
 */
public class PackageInstallManager implements IBaseModel, FileDownloadListener {
	public static final String TAG = "PackageInstallManager";
	/**
	 * Created lazily by getInstance and never reset, so every caller shares one set of lists.
	 */
	private static PackageInstallManager sInstance = null;
	AdContext mAdContext;
	private static final String ACTION_PKG_ADDED = "android.intent.action.PACKAGE_ADDED";
	private static final String ACTION_PKG_REPLACED = "android.intent.action.PACKAGE_REPLACED";
	private static final String ACTION_DATA_SCHEME = "package";
	/**
	 * Guards all four download lists and their writes to PrefsStore; the active-file records are
	 * guarded separately by mPkgActive.
	 */
	private Object mObjDownLock = new Object();
	/**
	 * mDownFinList holds finished downloads until the package is seen installed; mDownIngList
	 * holds running downloads; mWaitList holds entries waiting for a good enough network;
	 * mPendingList holds requested downloads that have not finished and is persisted for restart.
	 */
	private DownloadListBean mDownFinList, mDownIngList, mWaitList, mPendingList;
	private PkgActiveListBean mPkgActive;
	private PkgInstallReceiver mPkgReceiver = null;
	/**
	 * Scratch list reused by getDownloadStatus and cleared at the end of every call.
	 */
	private List mTempList;

	private PackageInstallManager(AdContext context) {
		mAdContext = context;
		mDownFinList = new DownloadListBean();
		mDownIngList = new DownloadListBean();
		mWaitList = new DownloadListBean();
		mPendingList = new DownloadListBean();
		mPkgActive = new PkgActiveListBean();
		// The receiver is registered here and stays active until release unregisters it, for as
		// long as the singleton is in use.
		mPkgReceiver = new PkgInstallReceiver(this);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_PKG_ADDED);
		iFilter.addAction(ACTION_PKG_REPLACED);
		iFilter.addDataScheme(ACTION_DATA_SCHEME);
		mAdContext.getAppContext().registerReceiver(mPkgReceiver, iFilter);
	}

	// key of the encrypted active file
	private byte[] ActiveKey = "REPLACE_WITH_KEY".getBytes();

	/**
	 * Reports this app's activation once per device, while DeviceHelper's active state is 0. The
	 * source app comes from a matching active-file record; with no record, from_appid stays 0 and
	 * the event is still sent. A record whose event_installed is 0 causes a return before the
	 * report and before the state is set, so a later call can try again.
	 */
	private void appActive() {
		int appid = mAdContext.getAppInfo().getAppid();
		synchronized (mPkgActive) {
			int active = DeviceHelper.getActiveState(mAdContext.getAppContext());
			Logger.info(TAG, "int active = " + active);
			if (active == 0) {
				int from_appid = 0, adtype = 0, adid = 0;
				String ubit = "";
				try {
					// Passing true drops matching records from the in-memory list; any read or
					// decrypt error is printed and treated as no record.
					PkgActiveInfoBean infoBean = chkMatchFromAppid(appid, true);
					if (infoBean != null) {
						from_appid = infoBean.getFrom_appid();
						adid = infoBean.getAdid();
						ubit = infoBean.getUbit();
						adtype = infoBean.getAdtype();
						// a matching record not marked as installed is not reported
						if (infoBean.getEvent_installed() == 0)
							return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.info(TAG, "app actived  from_appid= " + from_appid + "  to_appid= " + appid);
				EventReporter.reportEvent(mAdContext.getAppContext(), from_appid, appid, 1, 6, adid, adtype, ubit);
				// Setting the state to 1 stops later calls from reporting again.
				DeviceHelper.setActiveState(mAdContext.getAppContext(), 1);
			}
		}
	}

	/**
	 * Compares finished downloads with the installed packages. Each one found installed gets event
	 * 5 and is removed from the finished list. The installed list is fetched before the lock is
	 * taken, so the lock covers only the scan.
	 */
	final void checkDownFinishedPkgList() {
		List pkgInfoList = AppInfoUtil.getInstalledPackages(mAdContext.getAppContext());
		synchronized (mObjDownLock) {
			int size = mDownFinList.getDownList().size();
			Iterator<DownloadInfoBean> iterator = mDownFinList.getDownList().iterator();
			while (iterator.hasNext()) {
				DownloadInfoBean bean = iterator.next();
				if (findExistPkg(bean.getPkg_name(), pkgInfoList)) {
					Logger.info(TAG, "Founded installed app: " + bean.getPkg_name());
					reportBaseEvent(bean, 5);
					iterator.remove();
				}
			}
			// Prefs are rewritten only when at least one entry was removed.
			if (mDownFinList.getDownList().size() != size) {
				PrefsStore.putString(mAdContext.getAppContext(), "appubk_pack_down", "pkg_downfin_list", mDownFinList.toJson());
			}
		}
	}

	/**
	 * Handles message 301. Each waiting entry whose allow_net is at or below the current network
	 * type moves to the downloading list and gets its own download thread. For example, with
	 * network type 2, an entry with allow_net 1 starts and one with allow_net 3 keeps waiting.
	 */
	private void checkWaitList() {
		synchronized (mObjDownLock) {
			if (mWaitList != null && mWaitList.getDownList() != null && mWaitList.getDownList().size() > 0) {
				Iterator<DownloadInfoBean> iterator = mWaitList.getDownList().iterator();
				while (iterator.hasNext()) {
					DownloadInfoBean bean = iterator.next();
					int network_workmode = NetworkUtil.getNetworkType(mAdContext.getAppContext());
					if (network_workmode >= bean.getAllow_net()) {
						iterator.remove();
						mDownIngList.getDownList().add(bean);
						mAdContext.getExecutor().execute(new FileDownloadThread(bean, PackageInstallManager.this));
					}
				}
			}
			// While anything still waits, 301 is posted again after RETRY_DELAY, so polling
			// repeats until the wait list is empty.
			if (mWaitList.getDownList().size() > 0) {
				// re-check the wait list after a delay.
				mAdContext.dispatchEmptyMessageDelay(301, DownloadConfig.RETRY_DELAY);
			}
		}
	}

	/**
	 * Reloads the decrypted active file into mPkgActive and returns the last record whose to_appid
	 * equals appid. A missing file, empty text or failed parse gives null. With isChk true, every
	 * match is removed from memory, but the file itself is not rewritten here.
	 */
	private PkgActiveInfoBean chkMatchFromAppid(int appid, boolean isChk) throws IOException {
		PkgActiveInfoBean bean = null;
		if (FileUtil.isFilePath(SdkConfig.activeFilePath)) {
			String enTxt = FileUtil.readText(SdkConfig.activeFilePath);
			String deTxt = CryptoUtil.decrypt(enTxt, ActiveKey);
			if (!TextUtils.isEmpty(deTxt) && mPkgActive.fetchFrom(deTxt) && mPkgActive.getActiveList() != null) {
				Iterator<PkgActiveInfoBean> iterator = mPkgActive.getActiveList().iterator();
				while (iterator.hasNext()) {
					PkgActiveInfoBean pkb = iterator.next();
					if (pkb.getTo_appid() == appid) {
						if (isChk)
							iterator.remove();
						bean = pkb;
					}
				}
			}
		}
		return bean;
	}

	/**
	 * Handles message 306. Reloads the file, then drops records running from the bean's app to
	 * this app; this is the reverse direction of the records saveActiveFile adds. The file is
	 * rewritten only if something was dropped.
	 */
	private void delActiveFile(DownloadInfoBean bean) {
		synchronized (mPkgActive) {
			findExistingActiveFile();
			boolean flag = false;
			int appid = bean.getAppid();
			int to_appid = mAdContext.getAppInfo().getAppid();
			Iterator<PkgActiveInfoBean> iterator = mPkgActive.getActiveList().iterator();
			while (iterator.hasNext()) {
				PkgActiveInfoBean pkb = iterator.next();
				if (pkb.getFrom_appid() == appid && pkb.getTo_appid() == to_appid) {
					iterator.remove();
					flag = true;
				}
			}
			if (flag)
				doActiveFilePersistence();
		}
	}

	/**
	 * Stamps the current time before signing, stores the signature made with the app key in the
	 * bean, then writes the encrypted JSON. Any failure is logged, and the previous file stays on
	 * disk.
	 */
	private void doActiveFilePersistence() {
		mPkgActive.setTimestamp(System.currentTimeMillis());
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(mPkgActive.getParams());
		try {
			String sign = CryptoUtil.sign("POST", "/ubk/report_event", params, mAdContext.getAppInfo().getApp_key());
			mPkgActive.setSign(sign);
			FileUtil.writeText(SdkConfig.activeFilePath, CryptoUtil.encrypt(mPkgActive.toJson(), ActiveKey));
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Handles message 303 with a package name. If the package is in the finished list, it reports
	 * event 5, removes the entry, saves the list, and deletes the downloaded file when
	 * DELETE_IF_INSTALLED is 1.
	 */
	private void doInstalledFinPack(String pkgName) {
		if (pkgName != null && TextUtils.isEmpty(pkgName) || mDownFinList == null || mDownFinList.getDownList() == null || mDownFinList.getDownList().size() == 0) {
			Logger.info(TAG, "doInstalledFinPack pkgName: " + pkgName + " not found into downFinList");
			return;
		}
		synchronized (mObjDownLock) {
			DownloadInfoBean downinfo = findExistDownInfo(pkgName, mDownFinList.getDownList());
			Logger.info(TAG, "doInstalledFinPack downFinList exist: " + (downinfo != null ? "true" : "false"));
			if (downinfo != null) {
				reportBaseEvent(downinfo, 5);
				removeFromDownList(pkgName, mDownFinList.getDownList());
				PrefsStore.putString(mAdContext.getAppContext(), "appubk_pack_down", "pkg_downfin_list", mDownFinList.toJson());
				Logger.info(TAG, "doInstalledFinPack down_imme_del_if_installed: " + DownloadConfig.DELETE_IF_INSTALLED);
				if (DownloadConfig.DELETE_IF_INSTALLED == 1) {
					// The file path is rebuilt from the download directory and the file name taken
					// from down_url, so it must match the name used when the file was saved.
					String path = SdkConfig.getDownloadDir() + "/" + FileUtil.getFileName(downinfo.getDown_url());
					FileUtil.deleteFile(new File(path));
					Logger.info(TAG, "delete install apk :  " + path);
				}
			}
		}
	}

	/**
	 * Linear search that returns the first entry with an equal package name. An empty name or an
	 * empty list gives null.
	 */
	private DownloadInfoBean findExistDownInfo(String pkgName, List downList) {
		if (TextUtils.isEmpty(pkgName) || downList == null || downList.size() == 0)
			return null;
		Iterator<DownloadInfoBean> iterator = downList.iterator();
		while (iterator.hasNext()) {
			DownloadInfoBean bean = iterator.next();
			if (pkgName.equals(bean.getPkg_name()))
				return bean;
		}
		return null;
	}

	/**
	 * Elements are cast to PackageInfo, so the list must come from
	 * AppInfoUtil.getInstalledPackages.
	 */
	private boolean findExistPkg(String pkgName, List pkgInfoList) {
		if (TextUtils.isEmpty(pkgName))
			return false;
		if (pkgInfoList != null && pkgInfoList.size() > 0) {
			Iterator iterator = pkgInfoList.iterator();
			while (iterator.hasNext()) {
				PackageInfo pinfo = (PackageInfo) iterator.next();
				if (pkgName.equals(pinfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads the file into mPkgActive. A read or decrypt failure deletes the file, so the next save
	 * starts fresh. Afterwards the active list is never null, which lets callers iterate and add
	 * without checks.
	 */
	private void findExistingActiveFile() {
		if (FileUtil.isFilePath(SdkConfig.activeFilePath)) {
			try {
				String enTxt = FileUtil.readText(SdkConfig.activeFilePath);
				String deTxt = CryptoUtil.decrypt(enTxt, ActiveKey);
				// restore the original information
				mPkgActive.fetchFrom(deTxt);
			} catch (Exception e) {
				e.printStackTrace();
				FileUtil.deleteFile(new File(SdkConfig.activeFilePath));
			}
		}
		if (mPkgActive.getActiveList() == null) {
			mPkgActive.setActiveList(new ArrayList<PkgActiveInfoBean>());
		}
	}

	/**
	 * Double-checked creation: cxt is used only on the first call and ignored after that.
	 */
	public static PackageInstallManager getInstance(AdContext cxt) {
		if (sInstance == null) {
			synchronized (PackageInstallManager.class) {
				if (sInstance == null) {
					sInstance = new PackageInstallManager(cxt);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Posts message 302 with the file path only when the package is not yet installed; dispatch
	 * then calls installApk.
	 */
	private void openOrInstall(DownloadInfoBean bean, String path) {
		if (!AppInfoUtil.isInstalled(mAdContext.getAppContext(), bean.getPkg_name())) {
			Message msg = new Message();
			msg.what = 302;
			msg.obj = path;
			mAdContext.dispatchMessage(msg);
		}
	}

	/**
	 * Removes every entry with the package name, not only the first, so duplicates are cleared
	 * together.
	 */
	private boolean removeFromDownList(String pkgName, List downlist) {
		if (TextUtils.isEmpty(pkgName) || downlist == null || downlist.size() == 0)
			return false;
		Iterator<DownloadInfoBean> iterator = downlist.iterator();
		while (iterator.hasNext()) {
			DownloadInfoBean bean = iterator.next();
			if (pkgName.equals(bean.getPkg_name())) {
				iterator.remove();
			}
		}
		return false;
	}

	/**
	 * The source is this host's source appid and the target is the bean's app. Callers pass 2 on
	 * request, 3 and 4 from download callbacks, and 5 once the package is installed.
	 */
	private void reportBaseEvent(DownloadInfoBean bean, int status) {
		EventReporter.reportEvent(mAdContext.getAppContext(), AppInfoUtil.getSourceAppid(mAdContext.getAppContext()), bean.getAppid(), 1, status, bean.getAdid(),
				bean.getAdtype(), bean.getUbit());
	}

	/**
	 * Sends an active event with from_appid 0 and no ad data. initialize calls this while the
	 * token active state is still 0.
	 */
	private void reportTokenActive() {
		synchronized (mPkgActive) {
			int appid = mAdContext.getAppInfo().getAppid();
			EventReporter.reportActiveEvent(mAdContext.getAppContext(), 0, appid, 1, 6, 0, 0, "");
		}
	}

	/**
	 * Two-step activation handshake. The event is wrapped in a session and posted, signed, to
	 * /ubk/report_active. If the reply code normalizes to 0 or 102, the returned token is added to
	 * params, signed for /ubk/active_verify, encrypted with the app key and posted as the header
	 * data. Nothing is sent when StatisticManager.mSession is null.
	 */
	private void reqAppActive(EventBean evt) {
		synchronized (mObjDownLock) {
			if (StatisticManager.mSession != null) {
				final SessionBean sessionBean = new SessionBean();
				sessionBean.setId(StatisticManager.mSession.getId());
				if (sessionBean.getEvent_list() == null)
					sessionBean.setEvent_list(new ArrayList<EventBean>());
				sessionBean.getEvent_list().add(evt);
				final BaseRequestHeader header = ApiClient.buildRequestHeader(mAdContext.getAppContext(), sessionBean.toJson());
				final Map<String, Object> params = new HashMap<String, Object>();
				params.putAll(header.getParams());
				try {
					String sign = CryptoUtil.sign("POST", "/ubk/report_active", params, AppInfoUtil.getAppKey(mAdContext.getAppContext()));
					header.setSign(sign);
					// The first signature stays in params, so the verify signature also covers it.
					params.put("sign", sign);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				ApiClient.postAsync(mAdContext.getAppContext(), header, SdkConfig.baseUrl + "/ubk/report_active", new IHttpResponse() {

					@Override
					public void onSuccess(String jsonStr) {
						BaseResponseHeader responseHeader = new BaseResponseHeader();
						if (responseHeader.fetchFrom(jsonStr)) {
							int retCode = ResponseCodes.normalizeCode(responseHeader.getRetcode());
							if (retCode == 0 || retCode == 102) {
								String data = responseHeader.getData();
								// A reply without a "token" field still sends verification, with
								// an empty token.
								if (data != null && data.length() > 0 && !TextUtils.isEmpty(data)) {
									try {
										JSONObject jsonobj = new JSONObject(data);
										String token = "";
										if (jsonobj.has("token")) {
											token = jsonobj.getString("token").trim();
										}
										params.put("token", token);
										String verify_sign = CryptoUtil.sign("POST", "/ubk/active_verify", params, AppInfoUtil.getAppKey(mAdContext.getAppContext()));
										String verifyData = CryptoUtil.encrypt(verify_sign.trim(), AppInfoUtil.getAppKey(mAdContext.getAppContext()).getBytes());
										header.setData(verifyData);
										ApiClient.postAsync(mAdContext.getAppContext(), header, SdkConfig.baseUrl + "/ubk/active_verify", new IHttpResponse() {

											@Override
											public void onSuccess(String str) {
												BaseResponseHeader respHeader = new BaseResponseHeader();
												if (respHeader.fetchFrom(str)) {
													int code = ResponseCodes.normalizeCode(respHeader.getRetcode());
													if (code == 0) {
														// Only a verify reply with code 0 sets the token
														// state to 1, which stops initialize from calling
														// reportTokenActive again; every failure path leaves
														// it at 0.
														DeviceHelper.setTokenActiveState(mAdContext.getAppContext(), 1);
													}
												}
											}

											@Override
											public void onFail(int code) {
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					@Override
					public void onFail(int code) {
					}

				});
			}
		}
	}

	/**
	 * start download the target
	 * 
	 * @param bean
	 */
	private void reqDownload(DownloadInfoBean bean) {
		// Event 2 is reported on every request, even one already queued. An entry already
		// downloading needs nothing more. A waiting entry is started at once, skipping the network
		// check. A new entry goes to both the pending and downloading lists, and pending is saved
		// before its thread starts.
		if (bean != null) {
			Logger.info(TAG, "ReqDownload TAG=" + bean.getUbit() + " url=" + bean.getDown_url());
			reportBaseEvent(bean, 2);
			synchronized (mObjDownLock) {
				boolean isWaitting = findExistDownInfo(bean.getPkg_name(), mWaitList.getDownList()) != null ? true : false;
				boolean isDowning = findExistDownInfo(bean.getPkg_name(), mDownIngList.getDownList()) != null ? true : false;
				Logger.info(TAG, "ReqDownload url=" + bean.getDown_url() + " ,WaitQueue=" + isWaitting + " ,DowningQueue=" + isDowning);
				if (isDowning || isWaitting) {
					if (isWaitting) {
						// move from the wait list to the downloading list
						mWaitList.getDownList().remove(bean);
						mDownIngList.getDownList().add(bean);
						// trigger the download mission
						mAdContext.getExecutor().execute(new FileDownloadThread(bean, PackageInstallManager.this));
					}
				} else {
					mPendingList.getDownList().add(bean);
					mDownIngList.getDownList().add(bean);// put into downing list
					PrefsStore.putString(mAdContext.getAppContext(), "appubk_pack_down", "pkg_pending_list", mPendingList.toJson());
					mAdContext.getExecutor().execute(new FileDownloadThread(bean, PackageInstallManager.this));
				}
			}
		}
	}

	/**
	 * Reloads the file, then looks for a record from this app to the bean's app. With installed 0,
	 * sent when a download finishes, a missing record is added. With installed 1, from message
	 * 305, only an existing record is updated. The file is written in every case.
	 */
	private void saveActiveFile(DownloadInfoBean bean, int installed) {
		synchronized (mPkgActive) {
			findExistingActiveFile();
			int fromId = mAdContext.getAppInfo().getAppid();
			int toId = bean.getAppid();
			boolean isExisting = false;
			if (mPkgActive.getActiveList() != null) {
				Iterator<PkgActiveInfoBean> iterator = mPkgActive.getActiveList().iterator();
				while (iterator.hasNext()) {
					PkgActiveInfoBean pkb = iterator.next();
					if (pkb.getFrom_appid() == fromId && pkb.getTo_appid() == toId) {
						isExisting = true;
						pkb.setEvent_installed(installed);
						break;
					}
				}
			}
			if (!isExisting && installed == 0) {
				mPkgActive.getActiveList().add(new PkgActiveInfoBean(fromId, toId, bean.getAdid(), bean.getAdtype(), bean.getUbit(), bean.getPkg_name(), installed));
			}
			doActiveFilePersistence();
		}
	}

	/**
	 * Returns true only for 211, although 300 to 306 are also acted on here.
	 */
	@Override
	public boolean dispatch(Message msg) {
		boolean bHandled = false;
		switch (msg.what) {
		case 300:
			reqDownload((DownloadInfoBean) msg.obj);
			break;
		case 301:
			checkWaitList();
			break;
		case 302:
			if (msg.obj != null) {
				String path = (String) msg.obj;
				AppInfoUtil.installApk(mAdContext.getAppContext(), path);
			}
			break;
		case 303:
			doInstalledFinPack((String) msg.obj);
			break;
		case 304:
			appActive();
			break;
		case 305:
			if (msg.obj != null) {
				saveActiveFile((DownloadInfoBean) msg.obj, 1);
			}
			break;
		case 306:
			if (msg.obj != null) {
				delActiveFile((DownloadInfoBean) msg.obj);
			}
			break;
		case 211:
			bHandled = true;
			EventBean evt = (EventBean) msg.obj;
			if (evt != null) {
				// Activation is requested only while SdkFlags.disabled is 0.
				if (SdkFlags.disabled == 0) {
					reqAppActive(evt);
				}
			}
			break;
		}
		return bHandled;
	}

	/**
	 * 
	 * @param packageName
	 * @return the status of the pending or finished download, 0 if none
	 */
	public synchronized int getDownloadStatus(String packageName) {
		// The method is synchronized, so callers do not share the scratch list. Pending entries
		// are added before finished ones, so a package in both returns the pending entry's status.
		// The finally block empties the list even after an exception.
		if(mTempList == null) mTempList = new ArrayList();
		synchronized (mObjDownLock) {
			mTempList.addAll(mPendingList.getDownList());
			mTempList.addAll(mDownFinList.getDownList());
		}
		try{
			DownloadInfoBean bean = findExistDownInfo(packageName, mTempList);
			if(bean != null) return bean.getStatus();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			mTempList.clear();
		}
		return 0;
	}

	@Override
	public boolean initialize() {
		// A device id of 0 skips all restoring and posts message 102 instead; the token check
		// below runs either way.
		if(mAdContext.getDeviceId() != 0){
			appActive();
			String downfin = (String) PrefsStore.getString(mAdContext.getAppContext(), "appubk_pack_down", "pkg_downfin_list", "");
			mDownFinList.fetchFrom(downfin);
			String pending = (String) PrefsStore.getString(mAdContext.getAppContext(), "appubk_pack_down", "pkg_pending_list", "");
			mPendingList.fetchFrom(pending);

			if (mDownFinList != null && mDownFinList.getDownList() != null && mDownFinList.getDownList().size() > 0) {
				// A background check runs only when saved finished downloads exist.
				mAdContext.getExecutor().execute(new CheckDownFinThread(PackageInstallManager.this));
			}
			synchronized (mObjDownLock) {
				if (mPendingList.getDownList() != null && mPendingList.getDownList().size() > 0) {
					Iterator<DownloadInfoBean> iterator = mPendingList.getDownList().iterator();
					while (iterator.hasNext()) {
						DownloadInfoBean bean = iterator.next();
						int network_workmode = NetworkUtil.getNetworkType(mAdContext.getAppContext());
						// The same network rule as checkWaitList: a pending entry either starts
						// now or waits. It stays in the pending list either way.
						if (network_workmode >= bean.getAllow_net()) {
							mDownIngList.getDownList().add(bean);
							mAdContext.getExecutor().execute(new FileDownloadThread(bean, PackageInstallManager.this));
						} else {
							mWaitList.getDownList().add(bean);
						}
					}
					if (mWaitList.getDownList().size() > 0) {
						mAdContext.dispatchEmptyMessageDelay(301, DownloadConfig.RETRY_DELAY);
					}
				}
			}
			Logger.info(TAG, "PackageInstallManager Initialize Waiting_Size=" + mWaitList.getDownList().size() + ",Downing_Size=" + mDownIngList.getDownList().size()
					+ " down_fin_size=" + mDownFinList.getDownList().size() + " OK");
		}else{
			mAdContext.dispatchEmptyMessage(102);
		}

		if (DeviceHelper.getTokenActiveState(mAdContext.getAppContext()) == 0) {
			reportTokenActive();
		}
		return true;
	}
	
	/**
	 * @param packageName
	 * @return true if the package is in one of three downloading list
	 */
	public boolean isPackageDownloading(String packageName){
		// Quick false when all three active lists are empty. The finished list is not consulted.
		if((mPendingList == null || mPendingList.getDownList().size() == 0)
				&& (mDownIngList == null || mDownIngList.getDownList().size() == 0) 
				&& (mWaitList == null || mWaitList.getDownList().size() == 0))
			return false;
		if(findExistDownInfo(packageName, mPendingList.getDownList()) != null ||
			findExistDownInfo(packageName, mDownIngList.getDownList()) != null ||
			findExistDownInfo(packageName, mWaitList.getDownList()) != null){
			return true;
		}
		return false;
	}

	/**
	 * Status 1 reports event 3. Status 100 and -10 offer installation and clear the package from
	 * every active list. Status 102 only clears it. Status 101 sends it back to waiting and
	 * schedules a retry.
	 */
	@Override
	public void onDownloadStatus(DownloadInfoBean bean, int status, String filepath, int fileLen, int progressLen) {
		Logger.info(TAG, "onDownloadStatus filepath=" + filepath + " fileSize=" + fileLen + " downSize=" + progressLen + " status=" + status);
		if (1 == status) {
			reportBaseEvent(bean, 3);
		} else if (100 == status) {
			//open or install
			openOrInstall(bean, filepath);
			reportBaseEvent(bean, 4);
			synchronized (mObjDownLock) {
				removeFromDownList(bean.getPkg_name(), mWaitList.getDownList());
				removeFromDownList(bean.getPkg_name(), mDownIngList.getDownList());
				removeFromDownList(bean.getPkg_name(), mPendingList.getDownList());
				// Adds the package only once, so repeated completions do not duplicate finished
				// entries.
				if (findExistDownInfo(bean.getPkg_name(), mDownFinList.getDownList()) == null) {
					mDownFinList.getDownList().add(bean);
				}
				Map<String, Object> infos = new HashMap<String, Object>();
				infos.put("pkg_downfin_list", mDownFinList.toJson());
				infos.put("pkg_pending_list", mPendingList.toJson());
				// Both lists go in a single putAll, so the finished and pending lists are saved
				// together.
				if (PrefsStore.putAll(mAdContext.getAppContext(), "appubk_pack_down", infos)) {
					//if succeed, clear the temp data.
					infos.clear();
				}
			}
			// save pkg active file
			saveActiveFile(bean, 0);
		} else if (102 == status) {
			synchronized (mObjDownLock) {
				removeFromDownList(bean.getPkg_name(), mWaitList.getDownList());
				removeFromDownList(bean.getPkg_name(), mDownIngList.getDownList());
				removeFromDownList(bean.getPkg_name(), mPendingList.getDownList());
				Map<String, Object> infos = new HashMap<String, Object>();
				infos.put("pkg_pending_list", mPendingList.toJson());
				if (PrefsStore.putAll(mAdContext.getAppContext(), "appubk_pack_down", infos)) {
					//if succeed, clear the temp data.
					infos.clear();
				}
			}
		} else if (101 == status) {
			synchronized (mObjDownLock) {
				removeFromDownList(bean.getPkg_name(), mDownIngList.getDownList());
				if (findExistDownInfo(bean.getPkg_name(), mWaitList.getDownList()) == null) {
					mWaitList.getDownList().add(bean);
				}
			}
			mAdContext.dispatchEmptyMessageDelay(301, DownloadConfig.RETRY_DELAY);
		} else if (-10 == status) {
			openOrInstall(bean, filepath);
			synchronized (mObjDownLock) {
				removeFromDownList(bean.getPkg_name(), mWaitList.getDownList());
				removeFromDownList(bean.getPkg_name(), mDownIngList.getDownList());
				removeFromDownList(bean.getPkg_name(), mPendingList.getDownList());
				Map<String, Object> infos = new HashMap<String, Object>();
				infos.put("pkg_downfin_list", mDownFinList.toJson());
				infos.put("pkg_pending_list", mPendingList.toJson());
				if (PrefsStore.putAll(mAdContext.getAppContext(), "appubk_pack_down", infos)) {
					//if succeed, clear the temp data.
					infos.clear();
				}
			}
		}
	}

	@Override
	public void release(){
		mAdContext.getAppContext().unregisterReceiver(mPkgReceiver);
	}
}
