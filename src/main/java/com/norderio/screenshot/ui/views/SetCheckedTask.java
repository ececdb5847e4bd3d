package com.norderio.screenshot.ui.views;

/**
 * Applies a fixed checked state to a SwitchButton; scheduleSetChecked posts it when a thumb
 * animation reaches an end.
 */
final class SetCheckedTask implements Runnable
{
	final SwitchButton button;
	private final boolean checked;


	SetCheckedTask(SwitchButton button, boolean checked)
	{
		this.button = button;
		this.checked = checked;
	}

	@Override
	public final void run()
	{
		this.button.setChecked(this.checked);
	}
}
