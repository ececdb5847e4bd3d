package cn.pelrito.ytcore;

import cn.pelrito.ytcore.content.ContentData;

final class ShareTask extends Thread {
	private final ContentData result;
	final DeviceInfo controller;

	ShareTask(DeviceInfo controller, ContentData result) {
		this.controller=controller;
		this.result = result;
	}

	@Override
	public final void run() {
		// Runs processContent for this content on a separate thread.
		DeviceInfo.processContent(this.controller,this.result);
	}
}
