package cn.pelrito.youtui_template;

import android.os.Handler;
import android.os.Message;

/**
 * Messages from ShareEventHandler: 1 (points changed, value in obj) and 2 (refresh) both redraw the
 * popup's platform grids.
 */
final class PopupRefreshHandler extends Handler {
	final BasePopup popup;

	PopupRefreshHandler(BasePopup popup) {
		this.popup = popup;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 2:
			popup.refreshAdapters();
			break;
		}
	}
}
