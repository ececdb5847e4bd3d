/*
 * Editing screen reached after Weibo authorization: it shows the content's text for editing and
 * wires up the send and close buttons. The static contentData and callback must be set before the
 * activity starts. The intent supplies the platform and the shortUrl and realUrl extras, which are
 * kept as url and extra for the click listener.
 */
package cn.pelrito.ytcore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.content.ContentData;
import cn.pelrito.ytcore.content.Platform;

/**
 * 分享编辑页：授权后编辑要发出的文字，再提交到平台
 * 
 * Content and callback come through the static fields; the intent carries the platform and the
 * shared link.
 */
public final class ShareActivity extends Activity {
	public static ContentData contentData;
	public static ShareCallback callback;

	EditText editText;
	// 分享链接与原链接，随分享上报
	String url;
	String extra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before content is added, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(getIdentifier("yt_share_activity", "layout"));
		Platform platform = (Platform) getIntent().getSerializableExtra("platform");
		url = getIntent().getStringExtra("shortUrl");
		extra = getIntent().getStringExtra("realUrl");

		editText = (EditText) findViewById(getIdentifier("yt_share_edit", "id"));
		Button shareButton = (Button) findViewById(getIdentifier("yt_share_bt", "id"));
		// Without static content, the edit box starts empty and has no hint.
		if (contentData != null) {
			// 编辑框显示要分享的文字，提示语由分享内容设置；按钮保留自己的文字
			editText.setText(contentData.getLoadFailMessage());
			editText.setHint(contentData.getDescription());
		}
		shareButton.setOnClickListener(new ShareClickListener(this, platform));
		findViewById(getIdentifier("yt_share_close_bt", "id")).setOnClickListener(new CloseClickListener(this));
	}

	/**
	 * Looks up a resource by name in this app's package and returns 0 when it is missing.
	 */
	private int getIdentifier(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
