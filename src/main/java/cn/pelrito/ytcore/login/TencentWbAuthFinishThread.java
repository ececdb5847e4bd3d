/*
 * Sleeps 2 seconds off the main thread, then sends 101 so AuthHandler ends the login; an interrupt
 * skips the send.
 */
package cn.pelrito.ytcore.login;

final class TencentWbAuthFinishThread extends Thread {
	final AuthHandler handler;

	TencentWbAuthFinishThread(AuthHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2000l);
			this.handler.sendEmptyMessage(101);//发送消息，提示授权结束
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
