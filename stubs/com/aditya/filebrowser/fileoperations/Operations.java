// Stand-in for the com.aditya.filebrowser library, which no registry serves.
package com.aditya.filebrowser.fileoperations;

import android.content.Context;

import com.aditya.filebrowser.Constants;

/** Shared file browser state: the current filter option. */
public class Operations {
    private static Operations instance;
    private Constants.FILTER_OPTIONS mCurrentFilterOption = Constants.FILTER_OPTIONS.ALL;

    public static synchronized Operations getInstance(Context context) {
        if (instance == null) instance = new Operations();
        return instance;
    }

    public void setmCurrentFilterOption(Constants.FILTER_OPTIONS option) {
        mCurrentFilterOption = option;
    }
}
