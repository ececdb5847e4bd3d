/*
 * Reports whether the current process can read the file whose path is stored in the string
 * resource dev_fb0_string.
 */
package com.norderio.screenshot.device;

import android.content.Context;

import com.norderio.screenshot.R;

import java.io.File;

public final class FrameBufferChecker {

  public static boolean isFrameBufferReadable(final Context context) {
    return new File(context.getString(R.string.dev_fb0_string)).canRead();
  }

}
