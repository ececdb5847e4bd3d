/*
 * Builds screenshot file names from the current time, to the second, plus a running counter held
 * by one shared instance created on first use; the counter's starting value comes from shared
 * preferences.
 */
package com.norderio.screenshot.image;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotNamer {
    private static ScreenshotNamer instance;
    private Context context;
    private int index = 0;
    
    /**
     * Only the context passed on the first call is kept; contexts given on later calls are
     * ignored.
     */
    public static ScreenshotNamer getInstance(Context context) {
        if (null == instance) {
            synchronized (ScreenshotNamer.class) {
                if (null == instance) {
                    instance = new ScreenshotNamer(context);
                }
            }
        }
        return instance;
    }
    
    private ScreenshotNamer(Context context) {
        this.context = context;

        SharedPreferences sharedPreferences = context.getSharedPreferences("bitmap_save_perf",
                Context.MODE_PRIVATE);
        String ts = currentTimestamp();
        String date = sharedPreferences.getString("bitmap_save_date", "none");
        // The stored counter is reused only when the stored string equals the current timestamp;
        // otherwise the counter restarts at 0 and that 0 is committed.
        if (date.equals(ts)) {
            index = sharedPreferences.getInt("bitmap_save_index", 0);
        } else {
            index = 0;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("bitmap_save_index", index);
            editor.commit();
        }
    }
    
    public String nextFileName() {
        String ext = ".jpg";
        String ts = currentTimestamp();
        String seq = null;
        // Incrementing under the class lock stops two concurrent calls from getting the same
        // number; %05d pads to at least five digits, so index 1 gives 00001 and 123456 stays
        // 123456, giving "kc" + 12-digit time + "00001.jpg".
        synchronized (ScreenshotNamer.class) {
            index++;
            seq = String.format("%1$05d", index);
        }
        return "kc" + ts + seq + ext;
    }
    
    private static String currentTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }
}
