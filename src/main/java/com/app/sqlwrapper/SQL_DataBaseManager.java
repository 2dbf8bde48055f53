/*
 * Keeps one process-wide holder of an SQLiteOpenHelper for the app database. initializeInstance
 * must run before getInstance, or getInstance throws IllegalStateException. On first open, the
 * helper builds the schema by running each statement found in assets/schema.sql.
 */
package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Holder of the app's SQLite database "rtt_viewer.db"; the schema comes from assets/schema.sql. */
public class SQL_DataBaseManager {
    /**
     * Set only by initializeInstance and read by getInstance; both methods are synchronized on the
     * class.
     */
    private static SQL_DataBaseManager instance;
    private final SQLiteOpenHelper helper;

    private SQL_DataBaseManager(Context context) {
        // The helper is bound to the application context, so it does not keep a caller's Activity
        // alive.
        Context app = context.getApplicationContext();
        helper = new SQLiteOpenHelper(app, "rtt_viewer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try (InputStream in = app.getAssets().open("schema.sql")) {
                    // The file text is cut at every ';', so no single statement may contain a
                    // semicolon of its own. Blank pieces, such as the text after the last ';', are
                    // skipped.
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!sql.trim().isEmpty()) db.execSQL(sql);
                    }
                } catch (java.io.IOException e) {
                    // onCreate cannot throw a checked exception, so a missing or unreadable file
                    // surfaces as an unchecked error from the first getWritableDatabase call.
                    throw new IllegalStateException("schema.sql", e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Called by the Application at start; a new application context replaces the old holder. */
    public static synchronized void initializeInstance(Context context) {
        instance = new SQL_DataBaseManager(context);
    }

    public static synchronized SQL_DataBaseManager getInstance() {
        if (instance == null) throw new IllegalStateException("SQL_DataBaseManager not initialized");
        return instance;
    }

    /**
     * The first call creates the file and runs onCreate. Later calls return the already open
     * database.
     */
    public synchronized SQLiteDatabase openDatabase() {
        return helper.getWritableDatabase();
    }
}
