/*
 * The same host screen as Activity_Settings, showing MapSettingsFragment instead.
 */
package com.app.rtt.settings;

import androidx.fragment.app.Fragment;

/** Hosts MapSettingsFragment. */
public class Activity_Settings_Map extends Activity_Settings {
    @Override
    protected Fragment newFragment() {
        return new MapSettingsFragment();
    }
}
