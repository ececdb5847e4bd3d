/*
 * Runs the report on a separate thread: once started, it passes the held activity and
 * ShareConstants.appKey to PointReporter.report.
 */
package cn.pelrito.ytcore;

import android.app.Activity;

import cn.pelrito.point.PointReporter;
import cn.pelrito.ytcore.content.ShareConstants;

final class ReportThread extends Thread {
	private final Activity hostActivity;

	ReportThread(Activity hostActivity) {
		this.hostActivity = hostActivity;
	}

	@Override
	public final void run() {
		PointReporter.report(this.hostActivity,
				ShareConstants.appKey);
	}
}
