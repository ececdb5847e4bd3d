/*
 * Shows the saved screenshots as a grid, or a message when there are none or no storage path is
 * set. onResume rebuilds the grid each time: it reads the picture directory from preferences,
 * creates it if missing, lists the files PicFileFilter accepts, sorts them with FileSorter and
 * fills picPaths in reverse of that order, then creates a GallayAdapter and an ImageLoader.
 * onPause hides the grid and drops the adapter, so coming back from the delete or detail screens
 * rescans the directory. picPaths and imageLoader are package-visible, and the adapter and item
 * click listener are given this activity.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.util.FileSorter;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.ImageLoader;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;

public class GallayActivity extends Activity implements View.OnClickListener{
	
	private TextView titleText;
	private View backArea;
	private View deleteBtn;
	private GridView gridView;
	private View noPicLayout;
	private TextView noPicText;
	/**
	 * Replaced on each resume that finds pictures; otherwise it keeps the loader from the last
	 * such resume, or null.
	 */
	ImageLoader imageLoader;
	private GallayAdapter adapter;
	/**
	 * Absolute paths in display order, reversed from FileSorter's order; created once in onCreate,
	 * then cleared and refilled by onResume.
	 */
	ArrayList picPaths;
	/**
	 * The listener is built with this activity, before onCreate runs.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new GallayItemClickListener(this);
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null; 
		switch (v.getId()) {    	
    	case R.id.delete_pic_btn_id:
    		// No result is awaited: this grid picks up deletions because onResume rescans when the
    		// user returns.
    		intent = new Intent(this, GallayDeletePicActivity.class);
    		startActivity(intent);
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
        // The custom title must be requested before setContentView and set with setFeatureInt
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
        setContentView(R.layout.activity_gallay_main); 
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_gallay_title);
        
        titleText = (TextView)findViewById(R.id.left_title_text);
        titleText.setText(R.string.gallay_activity_title);
        
        backArea = findViewById(R.id.back_area);
        backArea.setOnClickListener(this);
        backArea.setVisibility(View.VISIBLE);
        
        deleteBtn = findViewById(R.id.delete_pic_btn_id);        
        deleteBtn.setOnClickListener(this);            
        gridView = (GridView) findViewById(R.id.gallay_gridview);
        noPicLayout = findViewById(R.id.gallay_gridview_nopic);
        noPicText = (TextView)findViewById(R.id.gallay_no_pic_text);
        
        picPaths = new ArrayList();
        EasyScreenShotApplication.getInstance().addActivity(this);
    }
	        
    @Override
    protected void onDestroy() {
    	EasyScreenShotApplication.getInstance().removeActivity(this);
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	// The grid is hidden and the adapter dropped on pause; onResume rebuilds both.
    	gridView.setVisibility(View.GONE);
    	adapter = null;
    	super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        	//查看截屏文件      	            	
        	String picStoragePath = PrefsUtil.getPicDirPath(this.getApplicationContext());
			// An empty preference path shows the no-storage text and hides the delete button; the
			// grid is not touched here.
			if(FileUtil.isEmpty(picStoragePath)){
				noPicLayout.setVisibility(View.VISIBLE);
				noPicText.setText(R.string.gallay_pic_text_no_storage);
				deleteBtn.setVisibility(View.GONE);
			}
			else{
				File picDir = new File(picStoragePath);
				// A missing directory is created so the listing below has a directory to read.
				if(!FileUtil.exists(picDir)){
					picDir.mkdirs();
				}
				
		    	File[] pictures = picDir.listFiles(new PicFileFilter(this));		    	
		    	picPaths.clear();    	
		    	// exists is checked again in case mkdirs did not create the directory, and
		    	// listFiles returns null when the directory cannot be read.
		    	if(!FileUtil.exists(picDir) || pictures == null || pictures.length == 0){
		    		gridView.setVisibility(View.GONE);
		    		noPicLayout.setVisibility(View.VISIBLE);
		    		noPicText.setText(R.string.gallay_pic_text_no_pic);
		    		deleteBtn.setVisibility(View.GONE);
		    	}	        	
		    	else{
		    		FileSorter.sort(pictures);
		    		for(File pic : pictures){		    			
		    			// Inserting at index 0 reverses the sorted order: sorted [a, b, c] becomes
		    			// [c, b, a].
		    			picPaths.add(0,pic.getAbsolutePath());
		    		}	        	
		        	adapter= new GallayAdapter(this, this);
		        	gridView.setVisibility(View.VISIBLE);
		        	noPicLayout.setVisibility(View.GONE);
		        	deleteBtn.setVisibility(View.VISIBLE);
		        	gridView.setAdapter(adapter);
		        	gridView.setOnItemClickListener(itemClickListener);	        	
		        	//设置背景图
		    		Bitmap placeholder = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_background);    		
		    		// The loader gets the placeholder bitmap and the download manager's icon
		    		// directory.
		    		imageLoader = new ImageLoader(placeholder, AppDownloadManager.getInstance(this).getIconDir());        		
		    	}
			}
	    	
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
}
