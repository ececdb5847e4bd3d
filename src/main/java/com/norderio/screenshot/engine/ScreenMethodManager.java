/*
 * Process-wide registry of screenshot trigger methods keyed by id, which currently holds only the
 * shake method under id 1. Both start and stop read the selected id from preferences, fall back to
 * 1 when the stored value is -1, and forward to that method's start or end callback. An id with no
 * registered method makes both calls do nothing.
 */
package com.norderio.screenshot.engine;

import android.content.Context;
import android.util.SparseArray;

import com.norderio.screenshot.util.PrefsUtil;

public class ScreenMethodManager {

    private static ScreenMethodManager instance = null;

    private Context context;
    private SparseArray<ShotCallback> engines;

    private ScreenMethodManager(Context context) {
        this.context = context;
        engines = new SparseArray<>();
        // 摇一摇截屏方式
        engines.put(1, new ShakeScreenMethod());
    }

    public static ScreenMethodManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenMethodManager.class) {
                if (instance == null) {
                    // The context passed on the first call is kept for the life of the singleton,
                    // and contexts passed later are ignored.
                    instance = new ScreenMethodManager(context);
                }
            }
        }
        return instance;
    }

    private ShotCallback currentEngine() {
        int currentMethodId = PrefsUtil.getInt(context, "screenmethod_id");
        if (currentMethodId == -1) {
            currentMethodId = 1;
        }
        return engines.get(currentMethodId);
    }

    public final void start() {
        ShotCallback engine = currentEngine();
        if (engine != null) {
            engine.onShotStart(context);
        }
    }

    public final void stop() {
        ShotCallback engine = currentEngine();
        if (engine != null) {
            engine.onShotEnd(context);
        }
    }
}
