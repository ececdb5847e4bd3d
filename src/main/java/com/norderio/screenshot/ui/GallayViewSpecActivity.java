/*
 * Shows one picture, whose path arrives in the "intent_extra_pic_path" extra, with buttons to
 * edit, send or delete it. onCreate decodes the file once into both a small view and a full-screen
 * view; tapping the full-screen view hides it and restores the normal layout. Tapping the small
 * view starts a MediaScannerConnection: onMediaScannerConnected asks it to scan picPath, and
 * onScanCompleted opens the resulting content Uri with ACTION_VIEW, then disconnects and clears
 * scanner. Delete shows a confirm dialog whose listeners are given this activity.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.FileUtil;

import java.io.File;

public class GallayViewSpecActivity extends Activity implements MediaScannerConnection.MediaScannerConnectionClient, View.OnClickListener {
	
	private TextView titleText;
	private View backArea;
	private ImageView picView;
	private ImageView fullImage;
	/**
	 * Non-null only while a scan is in progress; the scanner callbacks can arrive on another
	 * thread than the click that sets it, hence volatile.
	 */
	private volatile MediaScannerConnection scanner;
	/**
	 * Set from the intent in onCreate; getStringExtra gives null when the extra is absent.
	 */
	String picPath;
	private View contentLayout;
	private View sendBtn;
	private View editBtn;
	private View deleteBtn;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {    				
    	case R.id.edit_pic_btn_edit:    		
    		//send to edit
    		intent = new Intent(GallayViewSpecActivity.this, EditPicActivity.class);
    		intent.putExtra("intent_extra_edit_pic_path", picPath);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
            startActivity(intent);
    		break;
    	case R.id.edit_pic_btn_send:
    		//发送截图    
    		String title = this.getString(R.string.gallay_pic_btn_send);
    		String path = picPath;
    		intent = new Intent(Intent.ACTION_SEND);               
    		intent.setType("image/*");
    		// A file Uri of the picture; the chooser lets the user pick the receiving app and is
    		// titled with the send label.
    		Uri uri = Uri.fromFile(new File(path));
    		intent.putExtra(Intent.EXTRA_STREAM, uri);
    		startActivity(Intent.createChooser(intent, title));
    		break;
    	case R.id.edit_pic_btn_delete:
    		//popup confirm dialog
			CustomAlertDialog alert = new CustomAlertDialog(this);
			alert.setButtonMode(2);
			alert.setTitle(R.string.gallay_pic_btn_delete_dialog_title);
			alert.setDeleteMessage();
			// Cancel is on the positive slot and OK, with ViewSpecDeleteListener, on the negative
			// slot.
			alert.setPositiveButton(R.string.cancel, new ViewSpecCancelListener(this));
			alert.setNegativeButton(R.string.ok, new ViewSpecDeleteListener(this));
			alert.centerMessage();
			alert.show();
    		break;
    	case R.id.back_area:
    		finish();
    		break;
    	case R.id.edit_pic_view:    		
    		// A tap while an earlier scan is still running is left to that scan, which opens the
    		// viewer and clears scanner; so the callbacks below always use the connection stored in
    		// scanner.
    		if(scanner != null){
    			break;
    		}
    		// This activity is the client, so connect() leads to onMediaScannerConnected below.
    		scanner = new MediaScannerConnection(this, this);
            scanner.connect();
    		break;
    	case R.id.fullimage:
    		fullImage.setVisibility(View.GONE);
    		contentLayout.setVisibility(View.VISIBLE);   		
    		break;
    	default:
    		break;
    }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        //获取图片路径
        picPath = intent.getStringExtra("intent_extra_pic_path");
        
        //add activity
        EasyScreenShotApplication.getInstance().addActivity(this);
        
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.gallay_spec_main); 
        
        titleText = (TextView)findViewById(R.id.left_title_text);
        titleText.setText(R.string.gallay_activity_title);
        
        backArea = findViewById(R.id.back_area);
        backArea.setOnClickListener(this);
        backArea.setVisibility(View.VISIBLE);
        
        contentLayout = findViewById(R.id.layout); 
        
        sendBtn = findViewById(R.id.edit_pic_btn_send);
        sendBtn.setOnClickListener(this);        
        
        editBtn = findViewById(R.id.edit_pic_btn_edit);        
        editBtn.setOnClickListener(this);
        
        deleteBtn = findViewById(R.id.edit_pic_btn_delete);        
        deleteBtn.setOnClickListener(this);
                  
        picView = (ImageView) findViewById(R.id.edit_pic_view);
        fullImage = (ImageView) findViewById(R.id.fullimage);
        
        //判断文件是否存在
    	if(FileUtil.exists(picPath)){
    		// Decoded at full size with no options, and the same bitmap is shared by both views.
    		Bitmap bitmap = BitmapFactory.decodeFile(picPath);
    		picView.setImageBitmap(bitmap);
    		fullImage.setImageBitmap(bitmap);
    	}
        
        fullImage.setOnClickListener(this);
    	picView.setOnClickListener(this);
    	// Starts in the normal layout with the full-screen view hidden.
    	contentLayout.setVisibility(View.VISIBLE);
    	fullImage.setVisibility(View.GONE);
    }
	        
    @Override
    protected void onDestroy() {
    	EasyScreenShotApplication.getInstance().removeActivity(this);
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onMediaScannerConnected() {
        // Called once the connection is up; scanner still holds the connection created by the tap.
        scanner.scanFile(picPath, "image/*");
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
	        try {
                System.out.println("URI " + uri);
                // A null Uri means the scan produced no entry; nothing is opened, but the finally
                // block still disconnects.
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(picPath);              
                    intent.setData(uri);
                    startActivity(intent);
                }

	        } finally {
	            // Clearing scanner re-enables the next tap on the picture; the finally block does
	            // this even if startActivity throws.
	            scanner.disconnect();
	            scanner = null;
	        }
	}
}
