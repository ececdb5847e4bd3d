/*
 * Click handler that submits a share from the activity's edit box; of all the platforms, it acts
 * only for PLATFORM_SINAWEIBO.
 */
package cn.pelrito.ytcore.activity;

import android.view.View;

import cn.pelrito.ytcore.content.Platform;
import cn.pelrito.ytcore.login.ShareSubmitter;
import cn.pelrito.ytcore.util.UiUtils;

final class ShareClickListener implements View.OnClickListener {

	final ShareActivity activity;
	private final Platform platform;

	ShareClickListener(ShareActivity activity, Platform platform) {

		this.activity = activity;
		this.platform = platform;
	}

	@Override
	public final void onClick(View v) {

		// Any other platform, including PLATFORM_RENN, makes the click do nothing.
		if (platform != Platform.PLATFORM_RENN && platform == Platform.PLATFORM_SINAWEIBO) {

			String content = activity.editText.getText().toString();
			ShareActivity.contentData.setLoadFailMessage(content);
			UiUtils.showProgress(activity, "\u5206\u4eab\u4e2d...", true);
			// The progress indicator is shown before the submit so it is visible while
			// ShareSubmitter runs.
			ShareSubmitter.submit(activity, ShareActivity.contentData, ShareActivity.callback, activity.url, activity.extra);
		}

	}

}
