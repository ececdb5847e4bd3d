package com.norderio.screenshot.util;

import java.io.File;
import java.util.Arrays;

/**
 * Sorts files oldest first, in the order FileLastModifiedComparator gives.
 */
public final class FileSorter {
	public static void sort(File[] files) {
		Arrays.sort(files, new FileLastModifiedComparator());
	}
}
