package com.norderio.screenshot.ui;

import android.content.DialogInterface;

final class EditPicDialogListener implements DialogInterface.OnClickListener {
	final EditPicActivity activity;
	
	EditPicDialogListener(final EditPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

        if (dialog != null) {
            dialog.dismiss();
        }

        // Pending work (a crop, text or pen strokes) is merged first, as edit_ok does.
        activity.commitClip();
        activity.saveAndFinish();
	}

}
