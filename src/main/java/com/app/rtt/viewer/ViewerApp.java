package com.app.rtt.viewer;

import android.app.Application;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.Logger;

/** Application: opens the database holder and restores file logging at start. */
public class ViewerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SQL_DataBaseManager.initializeInstance(this);
        Logger.init(this);
    }
}
