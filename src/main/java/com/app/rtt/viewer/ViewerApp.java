package com.app.rtt.viewer;

import android.app.Application;

import com.app.sqlwrapper.SQL_DataBaseManager;

/** Application: opens the database holder at start. */
public class ViewerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SQL_DataBaseManager.initializeInstance(this);
    }
}
