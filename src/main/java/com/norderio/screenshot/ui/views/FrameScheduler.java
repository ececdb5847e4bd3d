package com.norderio.screenshot.ui.views;

import android.os.Handler;
import android.os.Message;

/**
 * Class Name: FrameScheduler
 * Description:
 * Sends a runnable to a handler with 16ms delay
 */
public final class FrameScheduler
{
	private static final Handler handler = new FrameHandler();

	/**Post**/
	public static void postFrame(Runnable task)
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = task;
		// About one 60 Hz frame; AnimationTask assumes 16 ms per step.
		handler.sendMessageDelayed(message, 16L);
	}
}
