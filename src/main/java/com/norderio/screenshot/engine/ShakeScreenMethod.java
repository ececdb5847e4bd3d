/*
 * Shake trigger method: starting it registers the shared shake detector, and ending it unregisters
 * that detector.
 */
package com.norderio.screenshot.engine;

import android.content.Context;

/**
 * 摇一摇截屏方式
 */
public final class ShakeScreenMethod implements ShotCallback {

    @Override
    public final void onShotStart(Context context) {
        ShakeManager.getInstance(context).register();
    }

    @Override
    public final void onShotEnd(Context context) {
        ShakeManager.getInstance(context).unregister();
    }
}
