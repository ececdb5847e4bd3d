/*
 * Pages through a list of pictures, starting at an index given in the intent along with the path
 * list, and offers edit, share and delete for the picture on screen. currentPath follows the
 * pager: onCreate sets it from the start index and onPageSelected updates it along with the
 * "n/total" title, so each button acts on the visible picture. Sharing goes through a ShareConfig
 * panel with a thumbnail written to a cache file when the network is available, or through a plain
 * ACTION_SEND chooser otherwise. animateBars slides the title overlay and edit bar in or out
 * according to isBarVisible, and the handler, pager adapter and listeners are all given this
 * activity.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.image.BitmapUtils;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.ImageLoader;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailsActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private TextView titleText;
	private View backArea;
	private ViewPager viewPager;
	/**
	 * Read from the "intent_extra_pic_arraylist" extra; onCreate indexes it at once, so the extra
	 * must be present and the start index within range.
	 */
	ArrayList picPaths;
	/**
	 * Start page from the intent, 0 when absent; onPageSelected does not change it.
	 */
	int currentIndex;
	/**
	 * Path of the page on screen, used by the edit, send and delete actions.
	 */
	String currentPath;
	private View sendBtn;
	private View editBtn;
	private View deleteBtn;
	
	//控制栏的隐藏和显示
	View floatView;
	View editBar;
	Animation slideInAnim;
	Animation slideOutAnim;
	/**
	 * Share thumbnail, held until onDestroy recycles it.
	 */
	private Bitmap scaledBitmap;
	
	private View.OnClickListener clickListener;
	/**
	 * Read by animateBars: true slides both bars in and makes them visible.
	 */
	Boolean isBarVisible = true;
	
	ImageLoader imageLoader;
	
	/**
	 * Created in onCreate with this activity.
	 */
	Handler handler = null;
	
	private final int firstMessageWhat = 1;
	private final int secondMessageWhat = 2;
	/**
	 * Replaced on each share made while the network is available.
	 */
	private cn.pelrito.youtui_template.ShareConfig shareConfig = null;
	Context context = this;
	
	/**
	 * Example: a base path "B" gives "B.cacheScale", distinct from CaptureActivity's "B.cache";
	 * null when no base path is set.
	 */
	private String getScaleCachePath(){
    	String basePath = PrefsUtil.getCacheBasePath(this.getApplicationContext());
    	return FileUtil.isEmpty(basePath) ? null : basePath+".cacheScale";
    }
	
	/**
	 * 按当前状态以动画显示或隐藏标题栏和编辑栏
	 */
	static void animateBars(ImageDetailsActivity activity){
		if(activity.isBarVisible){
			activity.slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.float_bottomview_up);
			activity.slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.float_topview_down);
			activity.floatView.startAnimation(activity.slideOutAnim);
			activity.editBar.startAnimation(activity.slideInAnim);
			activity.floatView.setVisibility(View.VISIBLE);
			activity.editBar.setVisibility(View.VISIBLE);
			activity.slideInAnim.setAnimationListener(new BarToggleAnimationListener(activity));
		}
		else{
			activity.slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.float_topview_up);
			activity.slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.float_bottomview_down);
			activity.floatView.startAnimation(activity.slideInAnim);
			activity.editBar.startAnimation(activity.slideOutAnim);
			activity.slideInAnim.setAnimationListener(new ControlsToggleAnimationListener(activity));
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {    	
    	case R.id.edit_pic_btn_edit:        			
    		StatService.onEvent(this, "12", "PicEdit");
    		
    		//send to edit
    		intent = new Intent(ImageDetailsActivity.this, EditPicActivity.class);
    		intent.putExtra("intent_extra_edit_pic_path", currentPath);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
            startActivity(intent);
    		break;
    	case R.id.edit_pic_btn_send:
    		//发送截图
    		String title = this.getString(R.string.gallay_pic_btn_send);
    		String path = currentPath;
    		//分享截图  
    		if(FileUtil.isNetworkAvailable(this)){
    			//配置分享参数
    			shareConfig = new cn.pelrito.youtui_template.ShareConfig(this, 3);
    			ImageDetailsShareCallback callback = new ImageDetailsShareCallback(this);
	            // The same callback object is registered for all five platforms.
	            shareConfig.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_WECHAT, callback); //设置回调
	            shareConfig.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_WECHATMOMENTS, callback);
	            shareConfig.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_SINAWEIBO, callback);
	            shareConfig.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_QQ, callback);
	            shareConfig.setCallback(cn.pelrito.ytcore.content.Platform.PLATFORM_QZONE, callback);
	            
				cn.pelrito.ytcore.content.ContentData cd = new cn.pelrito.ytcore.content.ContentData();
				cd.enabled = false;
				cd.setDescription(getString(R.string.share_description));
				cd.setShareText(getString(R.string.share_title));
				cd.setLoadFailMessage(getString(R.string.share_text));
				cd.setUrl(getString(R.string.share_target_url));
				cd.setTitle(path);
				String thumbPath;
				// A missing file shows the no-storage toast, but the panel still opens with a null
				// thumbnail.
				if(!FileUtil.exists(path)){
					Toast.makeText(this, R.string.tips_no_sdcard, Toast.LENGTH_LONG).show();
					thumbPath = null;
				}
				else{
					//大小压缩
	    			scaledBitmap = BitmapUtils.decodeScaled(path, 120, 120);
	    			if(scaledBitmap!=null) BitmapUtils.saveJpeg(scaledBitmap, getScaleCachePath());
	    			thumbPath = getScaleCachePath();
				}						
				
				cd.setContent(thumbPath);
				cd.setCount(1);
				shareConfig.setShareData(cd);
				shareConfig.show();
    		}
    		else{
    			intent=new Intent(Intent.ACTION_SEND);               
    			intent.setType("image/*");
    			// The offline branch sends the original file, not the thumbnail.
    			Uri uri = Uri.fromFile(new File(path));
    			intent.putExtra(Intent.EXTRA_STREAM, uri);
    			startActivity(Intent.createChooser(intent, title));
    		}	            
    		break;
    	case R.id.edit_pic_btn_delete:
    		//popup confirm dialog
			CustomAlertDialog alert = new CustomAlertDialog(this);
			alert.setButtonMode(2);
			alert.setTitle(R.string.gallay_pic_btn_delete_dialog_title);
			alert.setDeleteMessage();
			alert.setPositiveButton(R.string.cancel, new ImageDetailsCancelListener(this));
			alert.setNegativeButton(R.string.ok, new ImageDetailsDeleteListener(this));
			alert.centerMessage();
			alert.show();
    		break;
    	case R.id.back_area:
    		finish();
    		break;	    
    	default:
    		break;
    }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置背景图
		Bitmap placeholder = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_background);    		
		imageLoader = new ImageLoader(placeholder, AppDownloadManager.getInstance(this).getIconDir());        		
        Intent intent = getIntent();
        picPaths = intent.getStringArrayListExtra("intent_extra_pic_arraylist");
        currentIndex = intent.getIntExtra("intent_extra_pic_index", 0);
        // Cast because picPaths is a raw ArrayList; an index outside the list throws here.
        currentPath = (String) picPaths.get(currentIndex);
        
        EasyScreenShotApplication.getInstance().addActivity(this);
        
        // Paired with ShareConfig.release in onDestroy.
        cn.pelrito.youtui_template.ShareConfig.initialize(this);
        
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.image_details);        
        
        titleText = (TextView)findViewById(R.id.left_title_text);
        titleText.setText(R.string.gallay_activity_title);
        
        backArea = findViewById(R.id.back_area);
        backArea.setOnClickListener(this);
        backArea.setVisibility(View.VISIBLE);
        
        handler = new ImageDetailsHandler(this);
        clickListener = this;
        floatView = findViewById(R.id.float_view_layout);
        // Both bars start hidden until animateBars shows them.
        floatView.setVisibility(View.GONE);
        //编辑栏
        editBar = findViewById(R.id.edit_pic);        
        editBar.setVisibility(View.GONE);
        
        //删除按钮
    	deleteBtn = findViewById(R.id.edit_pic_btn_delete);
    	deleteBtn.setOnClickListener(this);
        //分享按钮
        sendBtn = findViewById(R.id.edit_pic_btn_send);
        sendBtn.setOnClickListener(this);
        //编辑按钮
        editBtn = findViewById(R.id.edit_pic_btn_edit);
        editBtn.setOnClickListener(this);
      
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The start page is set before the page listener is attached, so onPageSelected is not
        // called for it and the title below is filled in by hand.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(true);
        
        //title显示序号
        titleText.setText((currentIndex+1)+"/"+picPaths.size());
    }	        

	@Override
    protected void onDestroy() {
        EasyScreenShotApplication.getInstance().removeActivity(this);
        // Recycles the latest share thumbnail; still null when nothing was shared.
        BitmapUtils.recycleBitmap(scaledBitmap);
        cn.pelrito.youtui_template.ShareConfig.release(this);
        super.onDestroy();
    }

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Example: moving to position 2 of 5 titles the screen "3/5" and points the buttons at the
	 * third path.
	 */
	@Override
	public void onPageSelected(int position) {
		//title显示序号
		titleText.setText((position+1)+"/"+picPaths.size());
		currentPath = (String) picPaths.get(position);
	}
	
}
