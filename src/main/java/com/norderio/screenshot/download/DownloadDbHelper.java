/*
 * Opens downloadapp.db at schema version 5 through SQLiteOpenHelper, using the context held by the
 * DownloadDao, and creates the downloadapp table when the file is first created.
 */
package com.norderio.screenshot.download;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadDbHelper extends SQLiteOpenHelper {

  private final DownloadDao dao;

  DownloadDbHelper(final DownloadDao dao) {
    super(
            dao.context,
            "downloadapp.db",
            null,
            5);
    this.dao = dao;
  }

  @Override
  public final void onCreate(final SQLiteDatabase db) {
    try {
      // The column names here must match the keys that DownloadDao puts into ContentValues;
      // progress and appsize are stored as text.
      db.execSQL("CREATE TABLE IF NOT EXISTS "
              + "downloadapp"
              + " ("
              + "_id"
              + " INTEGER," + "request_url" + " TEXT,"
              + "appname" + " TEXT,"
              + "appsize" + " TEXT,"
              + "package" + " TEXT,"
              + "filename" + " TEXT,"
              + "appicon" + " TEXT,"
              + "progress" + " TEXT,"
              + "state" + " INTEGER,"
              + "operation" + " INTEGER,"
              + " PRIMARY KEY (" + "_id" + "));");
    } catch (SQLException sql) {
      // A failure is only printed, so the database still opens, but without the table.
      sql.printStackTrace();
    }
  }

  @Override
  public final void onUpgrade(final SQLiteDatabase db, final int oldV, final int newV) {

  }

}
