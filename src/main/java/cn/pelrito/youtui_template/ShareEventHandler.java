/*
 * Relays PointManager events to BasePopup.handler: a refresh sends message 2, and a point change
 * sends message 1 with the boxed point when the handler is set.
 */
package cn.pelrito.youtui_template;

import android.os.Message;

import cn.pelrito.point.PointListener;

final class ShareEventHandler extends PointListener {
	@Override
	public final void onRefresh() {
		BasePopup.handler.sendEmptyMessage(2);
	}

	@Override
	public final void onPointChanged(int point) {
		if (BasePopup.handler != null) {
			Message message = Message.obtain(BasePopup.handler, 1, point);
			BasePopup.handler.sendMessage(message);
		}
	}
}
