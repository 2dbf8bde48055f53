/*
 * Reads account plan flags from default preferences and never writes them; each getter returns
 * false when its key was never set.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** Account plan restrictions stored in the default preferences (all off unless set). */
public class TarifParams {
    private final SharedPreferences preferences;

    public TarifParams(Context context) {
        // The getters read the preferences on each call, so values stored after construction are
        // seen.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isHideAccount() {
        return preferences.getBoolean("tarif_hide_account", false);
    }

    public boolean isHideLanguage() {
        return preferences.getBoolean("tarif_hide_language", false);
    }

    public boolean isDenyEnglishLanguage() {
        return preferences.getBoolean("tarif_deny_english", false);
    }

    public boolean isDenyRussianLanguage() {
        return preferences.getBoolean("tarif_deny_russian", false);
    }
}
