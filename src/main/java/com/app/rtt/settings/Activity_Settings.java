/*
 * Shows the fragment returned by newFragment as the whole content view; subclasses override
 * newFragment to host another settings screen.
 */
package com.app.rtt.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** Hosts MainSettingsFragment in the content FrameLayout. */
public class Activity_Settings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, newFragment()).commitNow();
        }
    }

    protected Fragment newFragment() {
        return new MainSettingsFragment();
    }
}
