/*
 * Steps a SwitchButton thumb animation, one run per frame, while animating is set. Each run
 * advances animPosition, stops and schedules the matching checked state at either end, moves the
 * thumb, redraws and reposts itself through FrameScheduler.
 */
package com.norderio.screenshot.ui.views;

final class AnimationTask implements Runnable
{
	/**
	 * Handle SwitchButton stuffs
	 */
	final SwitchButton button;

	AnimationTask(SwitchButton button)
	{
		this.button = button;
	}

	@Override
	public final void run()
	{
		if (this.button.animating)
		{
			// animSpeed is in px per second and each frame is 16 ms; a speed of 700 moves the
			// thumb 11.2 px per frame.
			this.button.animPosition += this.button.animSpeed * 16.0F / 1000.0F;
			if (this.button.animPosition <= this.button.minX)
			{
				this.button.animating = false;
				this.button.animPosition = this.button.minX;
				this.button.scheduleSetChecked(true);
			}
			else if (this.button.animPosition >= this.button.maxX)
			{
				this.button.animating = false;
				this.button.animPosition = this.button.maxX;
				this.button.scheduleSetChecked(false);
			}
			this.button.thumbX = this.button.animPosition;
			this.button.thumbOffset = this.button.offsetForX(this.button.thumbX);
			this.button.invalidate();
			// Reposted even on the final frame; that next run sees animating false and does
			// nothing.
			FrameScheduler.postFrame(this);
		}
	}
}
