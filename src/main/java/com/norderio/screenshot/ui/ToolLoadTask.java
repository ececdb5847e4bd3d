/*
 * Downloads the more-tools list into the "tools" file and loads tasks from it, falling back to a
 * direct network load, then posts 1000 to the activity's handler. A 1001 timeout is queued after
 * 7000 ms when none is pending, and it is not removed here.
 */
package com.norderio.screenshot.ui;

import java.io.File;

import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.FileUtils;

final class ToolLoadTask implements Runnable {
    final MoreToolActivity activity;
	ToolLoadTask(MoreToolActivity moreToolActivity) {
		this.activity = moreToolActivity;
	}

	@Override
	public final void run() {
        // 加载超时检查
        if (!activity.handler.hasMessages(1001))
            activity.handler.sendEmptyMessageDelayed(1001, 7000);

        // 选择数据地址
        String url = "https://api.appserver.example/api/apps/oplist_resource?id=1";
        // FileUtil.useDefaultResource chooses between two resource addresses. The chosen one
        // serves the file download, the fallback and the refresh.
        if (!FileUtil.useDefaultResource(activity.context))
            url = "https://api.appserver.example/api/apps/oplist_resource?id=5";
        File cacheFile = new File(activity.context.getFilesDir().getAbsolutePath(), "tools");
        // The file is downloaded on every run, before it is read.
        FileUtils.downloadFile(url, activity.context.getFilesDir()
                .getAbsolutePath(), "tools");
        activity.items = activity.downloadManager.loadTasksFromFile(cacheFile.getAbsolutePath(), true);
        // 如果没有本地缓存，尝试从网络读取
        if (activity.items == null || activity.items.size() == 0) {
            activity.items = activity.downloadManager.loadTasksFromUrl(url, true);
        }
        // 更新本地缓存
        if (FileUtil.isOutdated(activity.context, "tools"))
            FileUtils.downloadFile(url, activity.context.getFilesDir()
                    .getAbsolutePath(), "tools");
        if (!activity.handler.hasMessages(1000))
            activity.handler.sendEmptyMessage(1000);
	}
}
