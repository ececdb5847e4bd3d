/*
 * Singleton that writes DownloadTask rows into the downloadapp table of the SQLite database opened
 * through DownloadDbHelper. Each write locks the single instance, so inserts, updates and deletes
 * from different threads run one at a time. Rows are matched by request_url, not by _id.
 */
package com.norderio.screenshot.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDao {

	private SQLiteDatabase database;
	private static DownloadDao instance;
	Context context;

	private DownloadDao(Context context) {
		this.context = context;
		// The database is opened for writing here, so the first getInstance call creates or opens
		// the file on the calling thread.
		database = new DownloadDbHelper(this).getWritableDatabase();
	}

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public synchronized static DownloadDao getInstance(Context context) {
		if (instance == null)
			synchronized (DownloadDao.class) {
				if (instance == null) {
					instance = new DownloadDao(context);
				}
			}
		return instance;
	}

	public final long insertTask(DownloadTask task) {
		long rowID;
		synchronized (instance) {
			ContentValues values = new ContentValues();
			values.put("request_url", task.getUrl());
			values.put("appname", task.getAppName());
			values.put("appsize", task.getAppSize());
			values.put("package", task.getPackageName());
			values.put("filename", task.getFileName());
			values.put("appicon", task.getAppIcon());
			values.put("progress", task.getProgress());
			values.put("state", task.getStatus());
			values.put("operation", task.getOperation());
			// Returns the new row id, or -1 if the insert fails.
			rowID = database.insert("downloadapp", null, values);
		}
		return rowID;
	}

	public final void deleteTask(String task_url) {
		synchronized (instance) {
			String whereClause = "request_url=?";
			String[] whereArgs = { task_url };
			// Removes every row with this URL; a URL with no row deletes nothing.
			database.delete("downloadapp", whereClause,
					whereArgs);
		}
	}

	public final long updateTask(DownloadTask task) {
		long rows;
		synchronized (instance) {
			ContentValues values = new ContentValues();
			values.put("request_url", task.getUrl());
			values.put("appname", task.getAppName());
			values.put("appsize", task.getAppSize());
			values.put("package", task.getPackageName());
			values.put("filename", task.getFileName());
			values.put("appicon", task.getAppIcon());
			values.put("progress", task.getProgress());
			values.put("state", task.getStatus());
			values.put("operation", task.getOperation());
			// Rewrites all columns of rows whose request_url matches; returns 0 if the task was
			// never inserted.
			rows = database.update("downloadapp", values,
					"request_url=?",
					new String[] { task.getUrl() });
		}
		return rows;
	}

}
