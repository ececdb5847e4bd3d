/*
 * Reads a whole stream as UTF-8 text in 1024-character chunks and closes it. A null stream, or an
 * IOException while reading or closing, gives null.
 */
package com.norderio.screenshot.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class StreamUtils {
	public static String readStreamToString(InputStream is) {
		String result = null;
		if (is != null) {
			try {
				String text;
				try {
					Reader reader = new InputStreamReader(is, "utf-8");
					StringBuilder builder = new StringBuilder();
					char cache[] = new char[1024];
					int length;
					while (true) {
						length = reader.read(cache);
						if (length < 0)
							break;
						builder.append(cache, 0, length);
					}
					text = builder.toString();
				} finally {
					// Closes the stream even when reading throws, so the caller must not reuse it.
					is.close();
				}
				result = text;
			} catch (IOException e) {
				// a read or close failure yields null
			}
		}
		return result;
	}
}
