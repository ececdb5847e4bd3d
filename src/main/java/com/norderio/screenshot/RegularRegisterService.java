/*
 * Service that, when started with the register action, records an analytics event at most about
 * once per eleven hours and reschedules itself. onCreate stores the instance, the alarm manager
 * and a PendingIntent carrying the same action in static fields. Each start with that action
 * checks the time stored in preferences, logs and counts the event, and sets the next wake-up
 * alarm. cancelAlarm uses the statics to cancel the alarm and stop the service.
 */
package com.norderio.screenshot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.mobstat.StatService;
import com.norderio.screenshot.util.PrefsUtil;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.LogUtil;

import java.util.Random;

public class RegularRegisterService extends Service
{
  public static AlarmManager alarmManager = null;
  private static PendingIntent alarmIntent;
  private static RegularRegisterService instance = null;

  public static void cancelAlarm()
  {
    // Works only after onCreate has filled all three statics; otherwise it just logs a warning.
    if ((alarmManager != null) && (instance != null) && (alarmIntent != null)) {
      alarmManager.cancel(alarmIntent);
      instance.stopSelf();
      return;
    }
    LogUtil.warn("RegularRegisterService", "mAlarmManager is null");
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    instance = this;
    // "alarm" is the value of Context.ALARM_SERVICE.
    alarmManager = (AlarmManager)super.getSystemService("alarm");
    alarmIntent = PendingIntent.getService(this, 0, new Intent("action.screenshot.register"), 0);
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent == null) || (FileUtil.isNullOrEmpty(intent.getAction()))) {
      return super.onStartCommand(intent, flags, startId);
    }
    if ("action.screenshot.register".equals(intent.getAction())) {
      long lastRegisterTime = PrefsUtil.getLong(getApplicationContext(), "regular_register_current_times");
      // 39540000 ms is 659 minutes, one minute less than the base delay below. An alarm arriving
      // slightly early still passes, but a repeat start within that window is ignored.
      if (System.currentTimeMillis() - lastRegisterTime >= 39540000L) {
        long registerTimes = PrefsUtil.getLong(getApplicationContext(), "regular_register_times");
        // The event label carries the count before incrementing, so the first one sent ends in the
        // stored starting value.
        StatService.onEvent(getApplicationContext(), "17", "StayRegistTime_" + String.valueOf(registerTimes));
        PrefsUtil.put(getApplicationContext(), "regular_register_times", registerTimes + 1L);
        PrefsUtil.put(getApplicationContext(), "regular_register_current_times", System.currentTimeMillis());
        // 39600000 ms is 660 minutes, plus 0 to 999 ms of random jitter; for example a draw of 0.5
        // gives 39600500 ms.
        long nextDelay = (long) (new Random().nextDouble() * 1000.0D) + 39600000L;
        if ((alarmManager != null) && (alarmIntent != null)) {
          alarmManager.set(AlarmManager.RTC_WAKEUP, nextDelay + System.currentTimeMillis(), alarmIntent);
        }
        // Clears the action so this intent object no longer matches the register check.
        intent.setAction(null);
        return START_NOT_STICKY;
      }
    }
    return START_NOT_STICKY;
  }
}
