/*
 * Handles share library events for the picture details screen. onStart closes the screen, and
 * onResult shows the returned text as a short toast. onError takes no action, so the screen stays
 * open after a failed share.
 */
package com.norderio.screenshot.ui;

import android.widget.Toast;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareText;

import com.norderio.screenshot.util.LogUtil;

final class ImageDetailsShareCallback extends ShareCallback {
final ImageDetailsActivity activity;

    ImageDetailsShareCallback(ImageDetailsActivity activity) {
        this.activity = activity;
    }

    // Share panel closed: leave the details screen.
    @Override
    public final void onStart() {
        LogUtil.info("youtui", "onClose!");
        activity.finish();
    }

    @Override
    public final void onResult(ShareText shareText) {
        // Uses the activity's stored context, which has to be set before a result comes back.
        Toast.makeText(activity.context, shareText.getText(), Toast.LENGTH_SHORT).show();
    }

    /**
     * An error changes nothing on screen.
     */
    @Override
    public final void onError() {
    }
}
