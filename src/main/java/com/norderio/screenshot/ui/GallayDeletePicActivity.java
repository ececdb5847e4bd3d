/*
 * Lets the user mark screenshots and delete them after a confirmation dialog. loadPictures, run on
 * every resume, resets the selection, lists the picture directory through DeletePicFileFilter and
 * fills picPaths and selectedFlags side by side, index for index, in reverse of FileSorter's
 * order. The choose-all button flips every flag and sets selectedCount to match; the delete button
 * opens a confirm dialog only when selectedCount is above zero. The package-visible fields are the
 * state shared with GallayDeleteAdapter, the item listener and the dialog listeners, all of which
 * are given this activity.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.download.AppDownloadManager;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.FileSorter;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.ImageLoader;
import com.norderio.screenshot.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;

public class GallayDeletePicActivity extends Activity implements View.OnClickListener {
	
	private TextView titleText;
	private View backArea;
	private Button chooseAllBtn;
	private Button deleteBtn;
	private GridView gridView;
	/**
	 * Paths shown in the grid; index i here belongs to the flag at index i in selectedFlags.
	 */
	ArrayList picPaths;
	/**
	 * One Boolean per picture, all false after each load.
	 */
	ArrayList selectedFlags;
	GallayDeleteAdapter adapter;
	ImageLoader imageLoader;
	private AdapterView.OnItemClickListener itemClickListener = new DeletePicItemClickListener(this);
	/**
	 * Number of marked pictures, shown on the delete button by updateDeleteCount.
	 */
	int selectedCount = 0;
	/**
	 * Choose-all toggle; true after a press that marked every picture.
	 */
	boolean allSelected = false;
	
	final void loadPictures(){
		// Every reload starts with nothing selected: the button reads "(0)", and the choose-all
		// toggle and its label start over.
		selectedCount = 0;
		allSelected = false;
		chooseAllBtn.setText(R.string.gallay_pic_title_choose_all);
    	updateDeleteCount(selectedCount);
    	String picStoragePath = PrefsUtil.getPicDirPath(this.getApplicationContext());
		// An empty storage path skips the listing, and picPaths and selectedFlags are then not
		// cleared.
		if(!FileUtil.isEmpty(picStoragePath)){
    		File picDir = new File(picStoragePath);
    		
    		//判断是否有该目录，如果没有则创建一个
    		if(!FileUtil.exists(picDir)){
				picDir.mkdirs();
			}
    		
	    	File[] pictures = picDir.listFiles(new DeletePicFileFilter(this));		    	
	    	picPaths.clear();
	    	selectedFlags.clear();
	    	// listFiles returns null for an unreadable directory; with no pictures only the grid
	    	// is hidden, and adapter stays null as onPause left it.
	    	if(!FileUtil.exists(picDir) || pictures == null || pictures.length == 0){
	    		gridView.setVisibility(View.GONE);
	    	}	        	
	    	else{
	    		
	    		FileSorter.sort(pictures);
	    		
	    		for(File pic : pictures){		    			
	    			// Both lists are prepended together so each flag stays at its picture's index:
	    			// sorted [a, b] gives paths [b, a] and flags [false, false].
	    			picPaths.add(0,pic.getAbsolutePath());
	    			selectedFlags.add(0,Boolean.valueOf(false));
	    		}
	    		
	        	adapter= new GallayDeleteAdapter(this, this);
	        	gridView.setVisibility(View.VISIBLE);
	        	gridView.setAdapter(adapter);
	        	gridView.setOnItemClickListener(itemClickListener);	        	
	        	//设置背景图
	    		Bitmap placeholder = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_background);    		
	    		imageLoader = new ImageLoader(placeholder, AppDownloadManager.getInstance(this).getIconDir());
	    	}
    	}
	}
	/**
	 * 更新删除按钮文字
	 */
	final void updateDeleteCount(int count){		
		// Example: with count 2 the label is the delete string followed by "(2)".
		String text = this.getResources().getString(R.string.gallay_pic_btn_delete)+"("+count+")";
    	deleteBtn.setText(text);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//全选/取消全选
		case R.id.delete_pic_btn_id:
			// Each press flips the toggle, so a second press in a row clears what the first one
			// marked.
			allSelected = !allSelected;
			//全部选中
    		if(allSelected){
    			// The count equals the list size because every flag is set to true just below.
    			selectedCount = picPaths.size();
    			chooseAllBtn.setText(R.string.gallay_pic_title_choose_no);
    		}
    		else{
    			selectedCount = 0;
    			chooseAllBtn.setText(R.string.gallay_pic_title_choose_all);
    		}
    		for(int i=0;i<selectedFlags.size();i++){
    			selectedFlags.set(i, allSelected);
    		}    		
    		updateDeleteCount(selectedCount);    		
    		// With no pictures there is no adapter to redraw.
    		if(adapter != null){
    			adapter.notifyDataSetChanged();
    		}
    		break;
    	case R.id.gallay_delete_btn:
    		// With nothing marked no dialog appears, so the confirm listener only runs when at
    		// least one picture is chosen.
    		if(selectedCount > 0){
    			//popup confirm dialog
    			CustomAlertDialog alert = new CustomAlertDialog(this);
    			alert.setButtonMode(2);
    			alert.setTitle(R.string.gallay_pic_btn_delete_dialog_title);
    			alert.setDeleteMessage();
    			// Cancel sits on the positive slot and OK on the negative slot, where
    			// DeletePicConfirmListener is attached.
    			alert.setPositiveButton(R.string.cancel, new DeletePicCancelListener(this));
    			alert.setNegativeButton(R.string.ok, new DeletePicConfirmListener(this));
    			alert.centerMessage();
    			alert.show();
    		}   		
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
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
        setContentView(R.layout.activity_gallay_delete); 
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_gallay_title);
        
        titleText = (TextView)findViewById(R.id.left_title_text);
        titleText.setText(R.string.gallay_pic_title_delete_pic);
        
        backArea = findViewById(R.id.back_area);
        backArea.setOnClickListener(this);
        backArea.setVisibility(View.VISIBLE);
        
        // The view with id delete_pic_btn_id is the choose-all button on this screen, while
        // GallayActivity uses the same id to open this screen.
        chooseAllBtn = (Button)findViewById(R.id.delete_pic_btn_id);
        chooseAllBtn.setOnClickListener(this);   
        chooseAllBtn.setText(R.string.gallay_pic_title_choose_all);
        
        gridView = (GridView) findViewById(R.id.gallay_gridview);
        deleteBtn = (Button)findViewById(R.id.gallay_delete_btn);
        deleteBtn.setOnClickListener(this);
        
        // Created once; loadPictures clears and refills them on each resume.
        picPaths = new ArrayList();
        selectedFlags = new ArrayList();        
        EasyScreenShotApplication.getInstance().addActivity(this);
    }
	        
    @Override
    protected void onDestroy() {
    	EasyScreenShotApplication.getInstance().removeActivity(this);
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	// Hidden and dropped on pause; loadPictures builds a new adapter on resume.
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
	    	// Runs before super.onResume, so the lists, count and button labels are reset every
	    	// time the screen comes back.
	    	loadPictures();
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
}
