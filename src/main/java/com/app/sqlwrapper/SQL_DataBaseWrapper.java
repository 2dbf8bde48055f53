/*
 * Static shortcuts that run SQL through the shared database holder, which must already be
 * initialized.
 */
package com.app.sqlwrapper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Static SQL helpers over the shared database. */
public class SQL_DataBaseWrapper {
    public static void ExecuteQuery(String sql) {
        SQL_DataBaseManager.getInstance().openDatabase().execSQL(sql);
    }

    public static Cursor GetValues(SQLiteDatabase db, String[] projection, String selection, String table) {
        // An empty selection becomes null, so all rows of the table are returned. No selection
        // arguments, grouping or ordering are applied.
        return db.query(table, projection, selection == null || selection.isEmpty() ? null : selection, null, null, null, null);
    }
}
