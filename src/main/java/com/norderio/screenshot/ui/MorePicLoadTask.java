/*
 * Background job that fills the activity's itemList from a cache file named mores in the app's
 * files directory. It downloads that file first when it is absent and loads from the URL instead
 * when the cache yields a null or empty list. At the start it queues message 1001 with a
 * five-second delay, and at the end it posts 1000, each only if one is not already pending.
 */
package com.norderio.screenshot.ui;

import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.FileUtils;

import java.io.File;

final class MorePicLoadTask implements Runnable {
	/**包装之后的类*/
	final MorePicShareActivity activity;

	/**构造器.*/
	MorePicLoadTask(MorePicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(!activity.handler.hasMessages(1001)) {
			activity.handler.sendEmptyMessageDelayed(1001, 5000);
		}
		
		final File cacheFile = new File(activity.getFilesDir().getAbsolutePath(),
				"mores");
		if(!FileUtil.exists(cacheFile)){
			FileUtils.downloadFile("https://apps.example/api/apps/oplist_resource?id=2",
					activity.getFilesDir().getAbsolutePath(), "mores");
		}
				
		activity.itemList = activity.downloadManager.loadTasksFromFile(cacheFile.getAbsolutePath(), false);
		if(activity.itemList == null || activity.itemList.size() == 0){
			activity.itemList = activity.downloadManager.loadTasksFromUrl("https://apps.example/api/apps/oplist_resource?id=2", false);
		}
		

		// The list is already loaded at this point, so an outdated cache is only downloaded again
		// for later runs.
		if(FileUtil.isOutdated(activity.getApplicationContext(),"mores")){
			FileUtils.downloadFile("https://apps.example/api/apps/oplist_resource?id=2",
					activity.getFilesDir().getAbsolutePath(), "mores");
		}
		if(!activity.handler.hasMessages(1000)) {
			activity.handler.sendEmptyMessage(1000);
		}
	}
}
