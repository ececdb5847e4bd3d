/*
 * Screen that loads the URL from the extra_url intent extra in a WebView with JavaScript and the
 * app cache enabled. It hands alerts, downloads and page navigation to helper clients, each of
 * which is given this activity. Both the hardware back key and the title bar's back area step back
 * through the WebView's history first and leave the screen only when there is no page to go back
 * to.
 */
package com.norderio.screenshot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.CustomAlertDialog;

public class WebViewActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 标题
	 * */
	private TextView titleText;
	
	/**返回*/
	private View backArea;
	
	
	private WebView webView;
	
	private String url = "";
	
	
	CustomAlertDialog alertDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getStringExtra returns null when the intent carries no such extra, replacing the empty
		// default.
		url = intent.getStringExtra("extra_url");
		// The custom title feature must be requested before setContentView; the action bar layout
		// is set right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		titleText = (TextView) findViewById(R.id.left_title_text);
		titleText.setText(R.string.edit_pic_title_back);
		backArea = findViewById(R.id.back_area);
		backArea.setOnClickListener(this);
		backArea.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.webview_main_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webView.setWebChromeClient(new WebAlertChromeClient(this));
		webView.setDownloadListener(new WebDownloadListener(this));
		webView.setWebViewClient(new WebPageClient(this));
		webView.loadUrl(url);
	}
	
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Returning true consumes the back key, so the activity stays open while there is
		 // history; other keys and an empty history fall through to the default handling.
		 if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			 webView.goBack();
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_area:
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}
}
