/*
 * Orders File objects by ascending last-modified time, using the sign of the difference.
 */
package com.norderio.screenshot.util;

import java.io.File;
import java.util.Comparator;

final class FileLastModifiedComparator implements Comparator {
	@Override
	public final int compare(Object first, Object second) {
		return Long.signum(((File) first).lastModified()
				- ((File) second).lastModified());
	}
}
