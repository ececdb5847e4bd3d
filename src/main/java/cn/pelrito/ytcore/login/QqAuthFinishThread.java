/*
 * Sleeps 1.5 seconds off the main thread, then sends 101 so AuthHandler ends the QQ login; an
 * interrupt skips the send.
 */
package cn.pelrito.ytcore.login;

/** 授权结束线程，准备显示授权成功对话框    */
final class QqAuthFinishThread extends Thread {
	final AuthHandler handler;

	QqAuthFinishThread(AuthHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(1500l);
			this.handler.sendEmptyMessage(101);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
