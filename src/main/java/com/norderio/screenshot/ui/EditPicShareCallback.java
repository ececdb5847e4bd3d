/*
 * Handles share library events for the picture editor. onStart closes the editor, onResult shows
 * the returned text as a short toast, and onError hides the gray background view. The callback
 * holds the editor activity so each event acts on that screen.
 */
package com.norderio.screenshot.ui;

import android.view.View;
import android.widget.Toast;

import cn.pelrito.ytcore.ShareCallback;
import cn.pelrito.ytcore.ShareText;

import com.norderio.screenshot.R;
import com.norderio.screenshot.util.LogUtil;

final class EditPicShareCallback extends ShareCallback {
    final EditPicActivity activity;

    EditPicShareCallback(EditPicActivity activity) {
        this.activity = activity;
    }

    // Share panel closed: leave the editor.
    @Override
    public final void onStart() {
        LogUtil.info("youtui", "onClose!");
        activity.finish();
    }

    @Override
    public final void onResult(ShareText shareText) {
        // The toast uses activity.context, which must already be set when a result arrives.
        Toast.makeText(activity.context, shareText.getText(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the gray editor background; GONE also frees its layout space.
     */
    @Override
    public final void onError() {
        activity.findViewById(R.id.edit_pic_bg_gray).setVisibility(View.GONE);
    }
}
