/*
 * Application that starts the app's background work once per process and holds shared state for
 * activities. onCreate records the instance, starts the screenshot and register services, and
 * optionally starts the shake trigger. It also sets the analytics channel, loads the storage path
 * and mode settings, launches the resource download thread and initializes the ad SDK. onTerminate
 * stops the shake trigger and tears the ad SDK down. It also tracks open activities so
 * finishAllActivities can close them and end the process.
 */
package com.norderio.screenshot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Path;

import com.baidu.mobstat.StatService;
import com.evnotor.ubk.sdk.ui.component.api.UBKAd;
import com.norderio.screenshot.engine.ScreenShotService;
import com.norderio.screenshot.engine.ScreenMethodManager;
import com.norderio.screenshot.util.PrefsUtil;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.DeviceUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EasyScreenShotApplication extends Application
{
  static EasyScreenShotApplication instance;
  /**
   * Raw list of registered activities; addActivity keeps it free of nulls and duplicates.
   */
  private List activities = new LinkedList();
  private String sdPath = null;
  private ScreenModeSettings screenModeSettings = null;
  private Path clipPath = null;

  /**
   * Returns the instance recorded in onCreate; a new object is built only when none was recorded
   * yet.
   */
  public static synchronized EasyScreenShotApplication getInstance()
  {
    if (instance == null) {
      instance = new EasyScreenShotApplication();
    }
    return instance;
  }

  public final void addActivity(Activity activity)
  {
    if ((activity == null) || (this.activities.contains(activity))) {
      return;
    }
    this.activities.add(activity);
  }

  public final void setClipPath(Path clipPath)
  {
    this.clipPath = clipPath;
  }

  public final void setScreenModeSettings(ScreenModeSettings screenModeSettings)
  {
    this.screenModeSettings = screenModeSettings;
  }

  public final void setSdPath(String sdPath)
  {
    this.sdPath = sdPath;
  }

  public final void finishAllActivities()
  {
    Iterator iterator = activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity != null)
        activity.finish();
    }
    // Ends the process after asking each tracked activity to finish, so code after this call does
    // not run.
    System.exit(0);
  }

  public final void removeActivity(Activity activity)
  {
    if ((activity == null) || (!this.activities.contains(activity))) {
      return;
    }
    this.activities.remove(activity);
  }

  public final String getSdPath()
  {
    if (FileUtil.isNullOrEmpty(this.sdPath)) {
      // Falls back to the stored preference (default "norderio") whenever the field is null or
      // empty.
      return PrefsUtil.get(this, "default_sd_path", "norderio");
    }
    return sdPath;
  }

  public final ScreenModeSettings getScreenModeSettings() {
    if (screenModeSettings == null) {
      // The fresh object is not stored, so changes to it are lost unless saveSettings or a
      // persisting setter is used.
      return new ScreenModeSettings(getApplicationContext());
    }
    return screenModeSettings;
  }

  public final Path getClipPath()
  {
    return clipPath;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Set before anything else so OpListDownloader and other code reading the static field see
    // this object.
    instance = this;
    startService(new Intent(this, ScreenShotService.class));
    startService(new Intent(this, RegularRegisterService.class).setAction("action.screenshot.register"));
    if (PrefsUtil.get(this, "prefs_shake_switch", false)) {
      ScreenMethodManager.getInstance(this).start();
    }
    StatService.setAppChannel(this, DeviceUtils.getChannel(getApplicationContext()), true);
    sdPath = PrefsUtil.get(this, "default_sd_path", "norderio");
    screenModeSettings = new ScreenModeSettings(this);
    new Thread(new OpListDownloader(this)).start();
    UBKAd.initialize(this);
  }

  @Override
  public void onTerminate()
  {
    ScreenMethodManager.getInstance(this).stop();
    UBKAd.destory();
    super.onTerminate();
  }
}
