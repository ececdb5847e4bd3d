/*
 * Saves a new screenshot folder name typed into a CustomAlertDialog. The name is checked first. If
 * it differs from the current one, it is written to preferences, passed to the application object
 * and shown in the path label and a toast.
 */
package com.norderio.screenshot.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.norderio.screenshot.EasyScreenShotApplication;
import com.norderio.screenshot.R;
import com.norderio.screenshot.util.CustomAlertDialog;
import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.PrefsUtil;

/** SD卡路径设置
 */
final class SettingPathConfirmListener implements
        DialogInterface.OnClickListener {
    final MoreSettingActivity activity;
    SettingPathConfirmListener(MoreSettingActivity moreSettingActivity) {
		this.activity = moreSettingActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
        // The DialogInterface must be a CustomAlertDialog. An absent or empty text field does
        // nothing.
        if (((CustomAlertDialog) dialoginterface).editText != null
                && !FileUtil.isEmpty(((CustomAlertDialog) dialoginterface).editText.getText().toString())) {
            String newPath = ((CustomAlertDialog) dialoginterface).editText.getText().toString();
            // Only letters, digits and underscores pass: "shots_2" is accepted, while "my shots"
            // or "a/b" is rejected with a toast.
            if (!newPath.matches("[0-9A-Za-z_]*")) {
                Toast.makeText(activity,
                        R.string.more_setting_path_not_match,
                        Toast.LENGTH_SHORT).show();
                activity.dialog.dismiss();
            } else if (!activity.workspacePath.equals(newPath)) {
                PrefsUtil.putString(activity, "default_sd_path", newPath);
                EasyScreenShotApplication.getInstance().setSdPath(newPath);
                activity.workspacePath = newPath;
                // The label reads "/", then the moer_setting_path string, then "/", then the name.
                activity.pathText.setText("/" + activity.getString(R.string.moer_setting_path) + "/" + activity.workspacePath);
                PrefsUtil.commit();
                Toast.makeText(
                        activity,
                        activity.getString(R.string.moer_setting_path_toast) + "/"
                                + activity.getString(R.string.moer_setting_path)
                                + "/" + activity.workspacePath,
                        Toast.LENGTH_SHORT).show();
            }
        }
	}
}
