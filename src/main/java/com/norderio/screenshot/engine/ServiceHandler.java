/*
 * Dispatches service messages on the handler's thread. 1000 stops the service, 1001 reports a
 * failed screenshot, 1002 shows the float view, 1004 hides it through a static call, and 1010
 * passes the changed URI to the strongly held service. The first three act on the weakly
 * referenced service, which is read once per message.
 */
package com.norderio.screenshot.engine;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler of service messages.
 */
final class ServiceHandler extends Handler {

	private final WeakReference serviceRef;
	final ScreenShotService service;

	public ServiceHandler(ScreenShotService service, ScreenShotService weakService) {
		this.service = service;
		serviceRef = new WeakReference(weakService);
	}

	@Override
	public final void handleMessage(Message msg) {
		ScreenShotService current = (ScreenShotService) serviceRef.get();
		switch (msg.what) {
		case 1000:
			if (current != null) {
				current.stopSelf();
			}
			break;
		case 1001:
			if (current != null) {
				current.onScreenShotFailed();
			}
			break;
		case 1002:
			current.showFloatView();
			break;
		case 1004:
			ScreenShotService.hideFloatView();
			break;
		case 1010:
			service.handleContentChange((Uri) msg.obj);
			break;
		default:
			break;
		}
	}
}
