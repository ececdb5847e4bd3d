/*
 * Handles cancellation of the progress dialog created by UiUtils.showProgress. When finishOnCancel
 * is true, a cancel clears the shared progress dialog and finishes the activity; otherwise
 * cancelling does nothing extra.
 */
package cn.pelrito.ytcore.util;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener {
    private final boolean finishOnCancel;
    private final Activity activity;

    CancelFinishListener(boolean finishOnCancel, Activity activity) {
        this.finishOnCancel = finishOnCancel;
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (finishOnCancel) {
        	UiUtils.dismissProgress();
        	activity.finish();
        }
    }
}
