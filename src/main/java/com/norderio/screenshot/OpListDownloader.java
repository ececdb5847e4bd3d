/*
 * Background task that downloads a resource list into the app's files directory. It runs on the
 * thread started in onCreate, after the instance field has been set.
 */
package com.norderio.screenshot;

import com.norderio.screenshot.util.FileUtil;
import com.norderio.screenshot.util.FileUtils;

final class OpListDownloader
  implements Runnable
{
  final EasyScreenShotApplication application;

  OpListDownloader(EasyScreenShotApplication application)
  {
    this.application = application;
  }

  @Override
  public final void run()
  {
    // Uses the first URL when FileUtil.isNull reports the application instance as set, otherwise
    // the second, passing the files directory path and "rfal" as the remaining arguments.
    FileUtils.downloadFile(!FileUtil.isNull(EasyScreenShotApplication.instance)?
      "https://api.vendor.example/api/apps/oplist_resource?id=6": 
      "https://api.vendor.example/api/apps/oplist_resource?id=4", application.getFilesDir().getAbsolutePath(), "rfal");
  }
}
