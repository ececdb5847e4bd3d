package com.norderio.screenshot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The device's media store as far as a file scan goes (Robolectric's has none): it records the scanned
 * path and answers with the file's own uri. Register it with
 * Robolectric.setupContentProvider(MediaScanStandIn.class, MediaStore.AUTHORITY).
 */
public final class MediaScanStandIn extends ContentProvider {
	public static String scanned;

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		scanned = arg;
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
		return null;
	}

	@Override
	public String getType(Uri u) {
		return null;
	}

	@Override
	public Uri insert(Uri u, ContentValues v) {
		return null;
	}

	@Override
	public int delete(Uri u, String s, String[] a) {
		return 0;
	}

	@Override
	public int update(Uri u, ContentValues v, String s, String[] a) {
		return 0;
	}
}
