/*
 * Watches for content changes on the handler passed in. Each change that is not a self-change and
 * that comes with a URI is forwarded to that handler as message 1010, with the URI as its object,
 * so the service's handler does the follow-up work. Other notifications are only logged.
 */
package com.norderio.screenshot.engine;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.norderio.screenshot.util.LogUtil;

final class MediaContentObserver extends ContentObserver {

	private Handler handler;
	final ScreenShotService service;

	public MediaContentObserver(ScreenShotService screenShotService, Handler handler) {
		super(handler);
		service = screenShotService;
		this.handler = handler;
	}

	/* (non-Javadoc)
	 * @see android.database.ContentObserver#onChange(boolean)
	 */
	@Override
	public final void onChange(boolean selfChange) {
		LogUtil.d("ScreenShotService", "onChange self change: "+selfChange);
	}

	/* (non-Javadoc)
	 * @see android.database.ContentObserver#onChange(boolean, android.net.Uri)
	 */
	@Override
	public final void onChange(boolean selfChange, Uri uri) {
		if(uri != null){
			LogUtil.d("ScreenShotService", "self change: "+selfChange+", uri get path: "+uri.getPath()+", uri: "+uri.toString());
		}
		// Self-changes and notifications without a URI stop here, because the handler's 1010 case
		// casts the message object to a Uri and hands it on.
		if(!selfChange && uri != null){
			Message msg = new Message();
			msg.what = 1010;
			msg.obj = uri;
			handler.sendMessage(msg);
		}
	}

}
