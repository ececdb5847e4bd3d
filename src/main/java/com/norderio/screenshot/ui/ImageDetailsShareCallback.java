package com.norderio.screenshot.ui;

import android.widget.Toast;

import cn.pelrito.ytcore.a_2;
import cn.pelrito.ytcore.i;

import com.norderio.screenshot.util.LogUtil;

/**
 * Share callbacks for the details screen.
 */
final class ImageDetailsShareCallback extends i {
final ImageDetailsActivity activity;

    ImageDetailsShareCallback(ImageDetailsActivity activity2) {
        activity = activity2;
    }

    // Share panel closed: leave the details screen.
    @Override
    public final void a() {
        LogUtil.info("youtui", "onClose!");
        activity.finish();
    }

    @Override
    public final void a(a_2 shareText) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity.context, shareText.a(), 0).show();
    }

    /**
     * Unlike the editor screen, there is no background to hide here.
     */
    @Override
    public final void b() {
    }
}
