/*
 * Handles the update dialog's buttons and its cancel. Agreeing shows the progress dialog and
 * starts the download; declining or cancelling a forced update leaves the app.
 */
package com.norderio.screenshot.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class UpdateDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
	private UpdateInfo info;
	private Context context;
	
	public UpdateDialogListener(Context context, UpdateInfo info)
	{
		this.context = context;
		this.info = info;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
		// A forced update cannot be skipped: cancelling finishes the host activity.
		if (this.info.forceUpdate) {
			if (this.context instanceof Activity) {
				((Activity) this.context).finish();
			}
		}
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		// showUpdateDialog gives this button the agree label.
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			AppUpdateHelper.showProgressDialog(this.context);
			AppUpdateHelper.startDownload(this.info);
			break;

		// This button has the cancel label; on a forced update it sends the user to the home
		// screen and ends the process.
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			if (this.info.forceUpdate) { 
				if (this.context instanceof Activity) {
					Intent intent = new Intent("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.HOME");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
					System.exit(0);
				}
			}
			break;
		
		default:
			dialog.dismiss();
			break;
		}
	}
}
