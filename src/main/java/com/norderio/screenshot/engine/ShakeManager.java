/*
 * Turns accelerometer readings into shakes. Readings are sampled at least 100 ms apart, and a fast
 * enough rise in the summed absolute axis values counts as one shake. Once enough shakes arrive
 * with no gap over 500 ms, the action fires, at most once per second. The static shake type
 * decides whether the action is a screenshot request or a settings broadcast. Thresholds are read
 * from preferences at construction and can be changed later.
 */
package com.norderio.screenshot.engine;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.mobstat.StatService;
import com.norderio.screenshot.util.LogUtil;
import com.norderio.screenshot.util.PrefsUtil;

public class ShakeManager implements SensorEventListener {

    /**
     * Type 1 starts a screenshot, type 2 sends the shake-setting broadcast, and any other value
     * makes a detected shake do nothing. Because the field is static, it is shared by every
     * instance.
     */
    private static int shakeType = 1;

    private static ShakeManager instance = null;

    private Context context;
    private SensorManager sensorManager;
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
    private long lastTime;
    private long lastShakeTime;
    private long lastTriggerTime;

    private int shakeCount = 0;
    private int speedThreshold;
    private int shakeCountThreshold;

    private ShakeManager(Context context) {
        this.context = context;
        speedThreshold = PrefsUtil.getIntOrDefault(this.context, "prefs_speed_threshold", 300);
        shakeCountThreshold = PrefsUtil.getIntOrDefault(this.context, "prefs_shake_count", 3);

    }

    public static ShakeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShakeManager.class) {
                if (instance == null) {
                    instance = new ShakeManager(context);
                }
            }
        }
        return instance;
    }

    public static void setShakeType(int type) {
        shakeType = type;
    }

    public final void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            // Throws when there is no sensor service. If registering with the default
            // accelerometer fails, the listener is removed before throwing, so callers of register
            // receive an UnsupportedOperationException.
            throw new UnsupportedOperationException("Sensors not supported");
        } else {
            boolean supported = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            if (!supported) {
                sensorManager.unregisterListener(this);
                throw new UnsupportedOperationException("Accelerometer not supported");
            }
        }
    }

    public final void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public final void setSpeedThreshold(int speedThreshold) {
        LogUtil.d("ShakeManager", "setSpeedThreshold:" + speedThreshold);
        this.speedThreshold = speedThreshold;
    }

    public final void setShakeCountThreshold(int shakeCountThreshold) {
        LogUtil.d("ShakeManager", "setShakeCountThreshold:" + shakeCountThreshold);
        this.shakeCountThreshold = shakeCountThreshold;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        final long diffTime = currentTime - lastTime;

        // A pause of more than 500 ms since the last counted shake restarts the count.
        if (currentTime - lastShakeTime > 500) {
            shakeCount = 0;
        }


        float[] values = event.values;
        float x = Math.abs(values[0]);
        float y = Math.abs(values[1]);
        float z = Math.abs(values[2]);

        if (diffTime > 100) {
            // Speed is the change in the summed absolute axes per millisecond, scaled by 10000.
            // For example, a sum rising from 12.0 to 15.0 over 120 ms gives 3.0 / 120 * 10000 =
            // 250, which is below the default 300. A falling sum gives a negative speed and never
            // counts.
            float diffSum = x + y + z - lastX - lastY - lastZ;
            float speed = diffSum / diffTime * 10000;

            if (speed > speedThreshold) {
                shakeCount++;

                if (shakeCount >= shakeCountThreshold) {
                    // Triggers less than 1000 ms apart are held back. In that case the count is
                    // not reset, so the next fast reading after the gap fires at once.
                    if (currentTime - lastTriggerTime > 1000) {
                        lastTriggerTime = currentTime;
                        shakeCount = 0;
                        LogUtil.d("ShakeManager", "user shake");
                        switch (shakeType) {
                            case 1:
                                StatService.onEvent(context, "1", "shake");
                                context.startService(new Intent(context, ScreenShotService.class).setAction("action.screenshot.do"));
                                break;
                            case 2:
                                context.sendBroadcast(new Intent("action.screenshot.shake.setting"));
                                break;
                            default:
                                break;
                        }
                    }
                }

                lastShakeTime = currentTime;
            }



            // The previous time and axis values are updated only for readings that pass the 100 ms
            // gate, so the time difference is always measured from the last sampled reading.
            lastTime = currentTime;
            lastX = x;
            lastY = y;
            lastZ = z;

        }
    }
}
