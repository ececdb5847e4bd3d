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

  public ScreenModeSettings(Context paramContext)
  {
    colorMode = PrefsUtil.get(paramContext, "color_mode_prefs", 1);
    levelMode = PrefsUtil.get(paramContext, "level_mode_prefs", false);
    speakMode = PrefsUtil.get(paramContext, "speak_mode_prefs", false);
    clipScreenMode = PrefsUtil.get(paramContext, "prefs_clip_screen_mode", 0);
  }

  public final int getClipScreenMode()
  {
    return clipScreenMode;
  }

  public final void setColorMode(int paramInt)
  {
    colorMode = paramInt;
  }

  public final void saveSettings(Context paramContext)
  {
    PrefsUtil.put(paramContext, "color_mode_prefs", colorMode);
    PrefsUtil.put(paramContext, "level_mode_prefs", levelMode);
    PrefsUtil.put(paramContext, "speak_mode_prefs", speakMode);
  }

  public final void setClipScreenMode(Context paramContext, int paramInt)
  {
    clipScreenMode = paramInt;
    PrefsUtil.put(paramContext, "prefs_clip_screen_mode", clipScreenMode);
  }

  public final void setLevelMode(boolean paramBoolean) {
    levelMode = paramBoolean;
  }

  public final int getColorMode() {
    return colorMode;
  }

  public final void setSpeakMode(boolean paramBoolean) {
    speakMode = paramBoolean;
  }

  public final void setMode(int paramInt) {
    mode = paramInt;
  }

  public final boolean isLevelMode() {
    return levelMode;
  }

  public final boolean isSpeakMode() {
    return speakMode;
  }
}
