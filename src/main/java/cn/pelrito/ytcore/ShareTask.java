/*
 * Worker thread that, when started, hands the controller and content to
 * ShareController.processContent, keeping that work off the caller's thread.
 */
package cn.pelrito.ytcore;

import cn.pelrito.ytcore.content.ContentData;

final class ShareTask extends Thread {
	private final ContentData content;
	final ShareController controller;

	ShareTask(ShareController controller, ContentData content) {
		this.controller=controller;
		this.content = content;
	}

	@Override
	public final void run() {
		ShareController.processContent(this.controller,this.content);
	}
}
