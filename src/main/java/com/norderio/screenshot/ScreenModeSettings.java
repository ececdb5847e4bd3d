/*
 * Holds screen-capture options: color, level, speak and clip modes. The constructor loads them
 * from preferences. Color, level and speak changes stay in memory until saveSettings writes them.
 * setClipScreenMode writes its value at once. The mode field is neither loaded nor saved.
 */
package com.norderio.screenshot;

import android.content.Context;

import com.norderio.screenshot.util.PrefsUtil;

public final class ScreenModeSettings
{
  private static ScreenModeSettings instance = null;
  int colorMode = 1;
  boolean levelMode = false;
  boolean speakMode = false;
  private int mode = 1;
  private int clipScreenMode = 0;

  public ScreenModeSettings(Context context)
  {
    // Defaults when nothing is stored: color 1, level and speak false, clip mode 0.
    colorMode = PrefsUtil.get(context, "color_mode_prefs", 1);
    levelMode = PrefsUtil.get(context, "level_mode_prefs", false);
    speakMode = PrefsUtil.get(context, "speak_mode_prefs", false);
    clipScreenMode = PrefsUtil.get(context, "prefs_clip_screen_mode", 0);
  }

  public final int getClipScreenMode()
  {
    return clipScreenMode;
  }

  public final void setColorMode(int colorMode)
  {
    this.colorMode = colorMode;
  }

  /**
   * Clip mode is not written here, since its setter already persists it.
   */
  public final void saveSettings(Context context)
  {
    PrefsUtil.put(context, "color_mode_prefs", colorMode);
    PrefsUtil.put(context, "level_mode_prefs", levelMode);
    PrefsUtil.put(context, "speak_mode_prefs", speakMode);
  }

  public final void setClipScreenMode(Context context, int clipScreenMode)
  {
    this.clipScreenMode = clipScreenMode;
    PrefsUtil.put(context, "prefs_clip_screen_mode", clipScreenMode);
  }

  public final void setLevelMode(boolean levelMode) {
    this.levelMode = levelMode;
  }

  public final int getColorMode() {
    return colorMode;
  }

  public final void setSpeakMode(boolean speakMode) {
    this.speakMode = speakMode;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final boolean isLevelMode() {
    return levelMode;
  }

  public final boolean isSpeakMode() {
    return speakMode;
  }
}
