/*
 * A page of settings. It holds switches for the floating ball, the shake trigger and the
 * notification shortcut, rows that open other settings, an auto-scrolling banner pager, and
 * open-or-download prompts for recommended apps. initialize reads the saved switch states into the
 * volatile flags, inflates the layout and wires the shared click and check listeners. It then
 * fills the banner from a cached config file, or requests the config over the network. Each toggle
 * method flips its flag, starts or stops the matching trigger and stores the new state. When the
 * switch is turned on, it also calls ShotMethodHelper.onMethodEnabled.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.model.Banner;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.download.DownloadTask;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.engine.ScreenMethodManager;
import com.norderio.screenshot.floatwindow.FloatWindowManager;
import com.norderio.screenshot.parser.BannerParser;
import com.norderio.screenshot.ui.viewpager.ViewPage;
import com.norderio.screenshot.ui.views.AdViewPager;
import com.norderio.screenshot.ui.views.DotsView;
import com.norderio.screenshot.util.ApkInstaller;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.FileUtils;
import com.norderio.screenshot.util.ImageLoader;
import com.norderio.screenshot.util.PrefsUtil;
import com.norderio.screenshot.util.ShotMethodHelper;
import com.norderio.screenshot.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用设置
 * */
public class SettingsPage extends ViewPage implements OnPageChangeListener{

	
	/** 浮动按钮开关*/
	CheckBox floatWindowSwitch;
	
	/** 摇一摇开关*/
	private CheckBox screenshotMethodsSwitch;
	
	private View iconButton;

	private View screenshotMethodsView;
	private View moreSettingView;

	AppDownloadManager downloadManager;
	
	private View notificationView;
	
	/**
	 * Kept so that a later showDownloadDialog can dismiss the dialog still showing.
	 */
	CustomAlertDialog downloadDialog;


	CheckBox notificationSwitch;

	/** 摇一摇是否已经开启*/
	volatile boolean shakeEnabled = false;
	/**浮动按钮是否已经开启*/
	volatile boolean floatWindowEnabled = false;
	/**抬头栏是否开启*/
	private volatile boolean notificationEnabled = false;
	
	/** 设置点击事件*/
	private View.OnClickListener clickListener = new SubSettingClickListener(this);
	
	/** checkBox点击监听*/
	private CompoundButton.OnCheckedChangeListener checkedListener = new SubSettingCheckListener(this);

	AdViewPager adPager;
	DotsView adDots;
	/** 广告配置的回调：网络库只弱引用它，由这里持有到结果返回 */
	private SettingJsonCallback bannerCallback;
	
	public SettingsPage(Activity context){
		super(context);
	};

	/**
	 * 构建广告图片视图
	 * @param banners 广告数据.
	 * 
	 */
	List<View> buildAdViews(List<Banner> banners){
		List<View> views = new ArrayList<View>();
		ImageLoader imageLoader = new ImageLoader(null, downloadManager.getIconDir());
		for (final Banner banner : banners) {
			ImageView image = new ImageView(activity);
			image.setBackgroundResource(R.drawable.mainview_banner);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			final String imageUrl = banner.getImageUrl();
			// An empty or null image url leaves the placeholder background in view.
			if(!TextUtils.isEmpty(imageUrl)){
				imageLoader.displayImage(imageUrl, image);
			}
			image.setOnClickListener(new BannerClickListener(this,banner));
			views.add(image);
		}
		return views;
	}

	/**
	 * 已安装则打开应用，否则弹出下载确认框
	 * */
	final void showDownloadDialog(DownloadTask item){
		if(ApkInstaller.isAppInstalled(activity, item.getPackageName())){
			ApkInstaller.openApp(activity, item.getPackageName());
		}else{
			// A dialog still showing is dismissed before the new one replaces it, so at most one
			// is on screen.
			if(downloadDialog != null && downloadDialog.isShowing()){
				downloadDialog.dismiss();
			}
			downloadDialog = new CustomAlertDialog(activity);
			Window dialogWindow = downloadDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Width is 85% of the display width; a 720 px display gives 612 px.
			lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.85F);
			dialogWindow.setAttributes(lp);
			downloadDialog.setButtonMode(2);
			downloadDialog.setNegativeButton(R.string.gallay_pic_btn_delete_dialog_cancel, new SettingDismissListener(this));
			downloadDialog.setPositiveButton(R.string.gallay_pic_btn_delete_dialog_ok, new DownloadConfirmListener(this, item));
			downloadDialog.setTitle(item.getAppName());
			downloadDialog.setMessage(item.getDescription());
			downloadDialog.setCancelable(true);
			downloadDialog.show();
		}
	}

	/**
	 * miui弹出properTip
	 * */
	final void showMiuiFloatWindowDialog(){
		// The prompt shows only while this stored flag is false and the device looks like MIUI.
		// Both are checked on every call, so both initialize and turning the ball on can show it.
		final Boolean open = PrefsUtil.getBoolean(activity.getApplicationContext(), "is_open_miui_float_window", false);
		final Context context = activity;

		// A device counts as Xiaomi when the brand matches the resource string or either of two
		// named packages is installed. String.matches reads the resource as a regular expression
		// that must match the whole brand.
		final Boolean isXiaomi = Build.BRAND.matches(context.getString(R.string.xiaomi)) || ApkInstaller.isAppInstalled(context, context.getString(R.string.xiaomi_safe)) || ApkInstaller.isAppInstalled(context, context.getString(R.string.xiaomi_xmsf));
		if(isXiaomi && !open){
			final CustomAlertDialog dialog = new CustomAlertDialog(activity);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();	
			
			Display display = dialogWindow.getWindowManager().getDefaultDisplay(); 
			// Same 85% width rule as the download dialog.
			lp.width = (int) (display.getWidth() * 0.85F); 
			dialogWindow.setAttributes(lp);		
			dialog.setButtonMode(2);
			dialog.setNegativeButton(R.string.show_floatwiondow_dialog_cancel,new MiuiFloatDialogListener(this));
			dialog.setPositiveButton(R.string.show_floatwiondow_dialog_ok,new MiuiFloatDialogOkListener(this));
			dialog.setTitle(activity.getString(R.string.edit_dialog_title));
			dialog.setMessage(activity.getString(R.string.show_floatwiondow_dialog_msg));
			dialog.setCancelable(true);
		dialog.setLayoutResId(R.layout.custom_alert_image_dialog);
			dialog.show();
		}
	}

	/** 打开摇一摇阙值设置 */
	final void openShakeThresholdSetting(){
		activity.startActivity(new Intent(activity, SettingShakeThlesholdActivity.class));
	}

	/**
	 * 隐藏浮窗图标
	 * */
	final void removeFlowView(){
		//移除浮动图标
		activity.startService(new Intent(activity,ScreenShotService.class).setAction("action.screenshot.flowview.remove"));
	}

	/** 切换浮动按钮开关 */
	final void toggleFloatWindow(){
		// The flag is flipped rather than read from the CheckBox, so it must start equal to the
		// switch state. initialize sets both from the same value.
		floatWindowEnabled = !floatWindowEnabled;
		if(floatWindowEnabled){
			// Starting ScreenShotService with no action makes it show the ball.
			activity.startService(new Intent(activity, ScreenShotService.class));
			showMiuiFloatWindowDialog();
		}else{
			removeFlowView();
		}
		// Stored so that the service's showFloatView and later launches read the new state.
		FloatWindowManager.setShowOnStartup(activity.getApplicationContext(), floatWindowEnabled);
		if(floatWindowEnabled){
			ShotMethodHelper.onMethodEnabled(activity);
		}
	}

	/** 切换摇一摇开关 */
	final void toggleShake(){
		shakeEnabled = !shakeEnabled;
		if(shakeEnabled){
			// The new state is stored under prefs_shake_switch, the key initialize reads back.
			ScreenMethodManager.getInstance(activity).start();
		}else{
			ScreenMethodManager.getInstance(activity).stop();
		}
		PrefsUtil.putBoolean(activity, "prefs_shake_switch", shakeEnabled);
		if(shakeEnabled){
			ShotMethodHelper.onMethodEnabled(activity);
		}
	}
	
	/** 初始化设置 */
	@Override
	public final void initialize() {
		// Flags are read before the layout is built, so the switches below start in the stored
		// state.
		floatWindowEnabled = FloatWindowManager.isShowOnStartup(activity);
		shakeEnabled = PrefsUtil.getBoolean(activity,"prefs_shake_switch",false);
		notificationEnabled = PrefsUtil.getBoolean(activity,"prefs_notification_shot",false);
		// An enabled notification shortcut is posted again each time the page initializes.
		if(notificationEnabled){
			showNotification(true);
		}
		// Must be set before buildAdViews runs, because the banners' image loader uses its icon
		// directory.
		downloadManager = AppDownloadManager.getInstance(activity);

		inflateLayout(R.layout.subactivity_setting);
		iconButton = contentView.findViewById(R.id.subactivity_setting_icon_button);
		iconButton.setOnClickListener(clickListener);
		moreSettingView = contentView.findViewById(R.id.subactivity_setting_screenshot_more_setting);
		moreSettingView.setOnClickListener(clickListener);
		
		floatWindowSwitch = (CheckBox)contentView.findViewById(R.id.subactivity_setting_floatwindow_switch);
		floatWindowSwitch.setChecked(floatWindowEnabled);
		floatWindowSwitch.setOnCheckedChangeListener(checkedListener);
		
		screenshotMethodsSwitch = (CheckBox)contentView.findViewById(R.id.subactivity_setting_screenshot_methods1_switch);
		screenshotMethodsSwitch.setChecked(shakeEnabled);
		screenshotMethodsSwitch.setOnCheckedChangeListener(checkedListener);
		
		screenshotMethodsView = contentView.findViewById(R.id.subactivity_setting_screenshot_methods1);
		screenshotMethodsView.setOnClickListener(clickListener);
		
		adPager = (AdViewPager) contentView.findViewById(R.id.subactivity_setting_ad);
		adDots = (DotsView) contentView.findViewById(R.id.subactivity_setting_ad_dots);
		// This page is the banner pager's change listener, so onPageSelected moves the dots.
		adPager.setOnPageChangeListener(this);
		
		notificationView = contentView.findViewById(R.id.subactivity_setting_notification);
		notificationView.setOnClickListener(clickListener);
		notificationSwitch = (CheckBox) contentView.findViewById(R.id.subactivity_setting_notification_switch);
		notificationSwitch.setChecked(PrefsUtil.getBoolean(activity.getApplicationContext(), 
				"prefs_notification_shot", false));
		notificationSwitch.setOnCheckedChangeListener(checkedListener);
		
		showMiuiFloatWindowDialog();
		
		File adFile = new File(activity.getFilesDir(), "blaf");		
		if(adFile.exists()&&adFile.canRead()){
			try {
				InputStream in =
						new FileInputStream(adFile);
				// The whole file is read into one string and parsed as one JSON object.
				// BannerParser turns it into the banner list, and the pages, auto-scroll and dot
				// count all follow from that list.
				String configString = StreamUtils.readStreamToString(in);			
				JSONObject json = new JSONObject(configString);
				List<Banner> banners = BannerParser.parseBanners(json);
				List<View> adViews = buildAdViews(banners);			
				adPager.setPages(adViews);
				adPager.startAutoScroll();
				// Dot count equals banner count, matching the one view per banner that
				// buildAdViews makes.
				adDots.setCount(banners.size());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
			bannerCallback = new SettingJsonCallback(this);
			client.get("https://api.example/config/app/banner", bannerCallback);
		}


		// Runs whichever branch was taken above. It requests the config into the files directory
		// under the same name the cached branch reads.
		FileUtils.downloadFile("https://api.example/config/app/banner", 
				activity.getFilesDir().getAbsolutePath(),"blaf");
		
		
	}
	
	
	/**
	 * 开启状态栏通知
	 * */
	public final void showNotification(Boolean isStart){
		// Builds an ongoing notification that cannot be cleared. Tapping it starts
		// ScreenShotService with the notification action, which takes a screenshot in mode 0.
		NotificationManager mNM = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.ic_launcher;
		final Intent screenshotService = new Intent(activity,ScreenShotService.class)
				.setAction("action.screenshot.donotification");
		// With request code 0 and flags 0, every call gets the same PendingIntent back for this
		// intent.
		notification.contentIntent = PendingIntent.getService(activity, 0,screenshotService , 0);
		if(isStart){
			String tickerText = activity.getResources().getString(R.string.notification_screen_tips);
			String contentTitle = activity.getResources().getString(R.string.notification_screen_title);
			String contentText = activity.getResources().getString(R.string.notification_screen_content);
			notification.tickerText = tickerText;
			notification.setLatestEventInfo(activity, contentTitle, contentText, notification.contentIntent);
			int id = 0;// 注册一个notification，id可以用于修改和删除
			mNM.notify(id, notification);
		}else{
			// Turning the shortcut off cancels every notification of the app, not only id 0.
			mNM.cancelAll();
		}
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


	@Override
	public void onPageSelected(int position) {
		// adDots stays null until initialize runs, so page events that come earlier are ignored.
		if(adDots!=null){
			adDots.setPosition(position);
		}
	}
	
	
	
}
