package com.norderio.screenshot.ui.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Class Name: FrameHandler
 * Description:
 * Runs the Runnable that FrameScheduler posts as message 1000, on the main thread
 */
final class FrameHandler extends Handler
{
	FrameHandler()
	{
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 1000 && msg.obj != null)
		{
			((Runnable) msg.obj).run();
		}
	}
}
