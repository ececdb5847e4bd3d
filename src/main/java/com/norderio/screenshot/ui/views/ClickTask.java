/*
 * Calls performClick on the switch; posted by its tap handling so the click runs after the touch
 * event.
 */
package com.norderio.screenshot.ui.views;

final class ClickTask
  implements Runnable
{
  final SwitchButton button;

  ClickTask(SwitchButton button)
  {
    this.button = button;
  }

  @Override
  public final void run()
  {
    this.button.performClick();
  }
}
