/*
 * Takes a photo with an external camera app and hands it to the editor. onCreate builds a cache
 * path from the stored cache base path plus ".cache", passes it as EXTRA_OUTPUT to an
 * IMAGE_CAPTURE intent and starts it with request code 1001. onActivityResult checks that the
 * camera wrote the file, re-encodes it at reduced size over the same path and opens
 * EditPicActivity with that path. Every 1001 result ends the activity, and onDestroy recycles the
 * decoded bitmap.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.image.BitmapUtils;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;

/**
 * 使用外部相机-拍照
 */
public class CaptureActivity extends Activity {
	
	/**
	 * Target file for the camera output; when no cache base path is set it stays null and onCreate
	 * finishes before the camera starts.
	 */
	private String tempPicPath = null;
	/**
	 * Scaled photo held until onDestroy recycles it; still null when no capture was processed.
	 */
	private Bitmap cachedBitmap = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    //相机返回
	    if(1001 == requestCode){
	    	// A cancelled or failed capture skips straight to finish(), so nothing is edited.
	    	if(Activity.RESULT_OK == resultCode){
	    		// While ScreenShotService.shotLocked is set, the result is dropped and the
	    		// activity just finishes.
	    		if(!ScreenShotService.shotLocked){
	    			// The camera writes to tempPicPath only because of EXTRA_OUTPUT; a missing
	    			// file there is reported as a storage error.
	    			if(!FileUtil.exists(tempPicPath)){
	        			Toast.makeText(this, R.string.camera_error_storage, Toast.LENGTH_LONG).show();
	        		}
	    			else{
	    				//大小压缩
	    				cachedBitmap = BitmapUtils.decodeScaled(tempPicPath, 480, 800);
	        			// The scaled copy, decoded with bounds 480 and 800, overwrites the
	        			// camera's original at the same path, so the editor opens the reduced
	        			// picture.
	        			BitmapUtils.saveJpeg(cachedBitmap, tempPicPath);

	    			//开始编辑
	    			LogUtil.info(CaptureActivity.class.getSimpleName(), "start edit pic activity");
	    			Intent intent = new Intent(this, EditPicActivity.class);
	    			intent.putExtra("intent_extra_edit_pic_path", tempPicPath);
	    			// The editor gets the path plus a true "from screenshot" flag; the gallery
	    			// screens here start it with the path only.
	    			intent.putExtra("intent_extra_edit_from_screenshot", true);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(intent);	    			
	    			}
	    		}
	        	
	        }	    		    	    	
	    	// Runs for every result with code 1001, whether or not the editor was started.
	    	finish();
	    }  
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application's activity list; onDestroy removes it again.
        EasyScreenShotApplication.getInstance().addActivity(this);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_capture);
    	
    	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    	//保存路径
    	String basePath = PrefsUtil.getCacheBasePath(this.getApplicationContext());
    	// No separator is inserted: a base path "B" gives "B.cache".
    	tempPicPath = FileUtil.isEmpty(basePath) ? null : basePath+".cache";        	
    	//判断合法性
    	if(FileUtil.isEmpty(tempPicPath)){
    		Toast.makeText(this, R.string.camera_error_storage, Toast.LENGTH_LONG).show();  
    		this.finish();
    		return;
    	}                
        Uri uri = null;
    	try {    		    		
    		// Any exception while building the file Uri is shown as a URI error, and the camera is
    		// never started.
    		uri = Uri.fromFile(new File(tempPicPath));
		} catch (Exception e) {
			Toast.makeText(this, R.string.camera_error_uri, Toast.LENGTH_LONG).show();  
			this.finish();
			return;
		}
        
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The request code must match the 1001 check in onActivityResult.
        startActivityForResult(intent, 1001);     
    }    
    
    @Override
    protected void onDestroy() {
        EasyScreenShotApplication.getInstance().removeActivity(this);
        // cachedBitmap is still null here when no capture succeeded.
        BitmapUtils.recycleBitmap(cachedBitmap);
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
}
