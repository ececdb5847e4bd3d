/*
 * Loads the comment page's task list, preferring the local "comment" cache file and falling back
 * to a network load, then sends 1000 to CommentHandler. A 1001 timeout is queued first and is
 * never removed here, so CommentHandler's own checks decide whether it still has an effect.
 */
package com.norderio.screenshot.ui;

import java.io.File;

import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.FileUtils;

/**
 * 从服务器拉取评论对象
 */
final class CommentLoadTask implements Runnable {
    final MoreSettingCommetActivity activity;
	CommentLoadTask(MoreSettingCommetActivity moreSettingCommetActivity) {
		this.activity = moreSettingCommetActivity;
	}

	@Override
	public final void run() {
        // 加载超时检查
        if (!activity.handler.hasMessages(1001))
            activity.handler.sendEmptyMessageDelayed(1001, 5000);

        // 读本地缓存
        File cacheFile = new File(activity.getFilesDir().getAbsolutePath(), "comment");
        // A missing cache file is downloaded before reading, so even the first run goes through
        // the file.
        if (!FileUtil.exists(cacheFile))
            FileUtils.downloadFile("https://api.appserver.example/api/apps/oplist_resource?id=3", activity.getFilesDir()
                    .getAbsolutePath(), "comment");
        // This read happens before the outdated-cache refresh below, so a refreshed file is only
        // used by a later load.
        activity.items = activity.downloadManager.loadTasksFromFile(cacheFile.getAbsolutePath(), false);
        // 如果没有本地缓存，尝试从网络读取
        if (activity.items == null || activity.items.size() == 0) {
            activity.items = activity.downloadManager.loadTasksFromUrl(
                    "https://api.appserver.example/api/apps/oplist_resource?id=3", false);
        }
        // 更新本地缓存
        if (FileUtil.isOutdated(activity.getApplicationContext(), "comment"))
            FileUtils.downloadFile("https://api.appserver.example/api/apps/oplist_resource?id=3", activity.getFilesDir()
                    .getAbsolutePath(), "comment");
        if (!activity.handler.hasMessages(1000))
            activity.handler.sendEmptyMessage(1000);
	}
}
