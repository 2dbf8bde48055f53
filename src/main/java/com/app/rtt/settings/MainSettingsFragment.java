/*
 * Builds the main settings screen from R.xml.preferences, tints each entry's icon green, and
 * attaches click or change listeners that either open another activity or update a summary.
 * Results from the login form, permission requests and folder pickers all come back through
 * onActivityResult, where the request code selects which preferences, logging state or folder
 * summary to update. State is shared through the default SharedPreferences, the stored editor and
 * old_username, which is captured at creation so a later login change can be detected. onResume
 * and onPause register and unregister a download receiver as a pair. A language change rewrites
 * the localized labels in table_params_web and recreates the activity.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FolderChooser;
import com.aditya.filebrowser.fileoperations.Operations;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;

/**
 * One instance of this fragment is the shared change listener for pref_auto_update_position,
 * pref_screen_on and pref_hide_time, so onPreferenceChange tells them apart by key.
 */
public class MainSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    private static final String Tag = "RttManager_Activity_Settings";
    private Preference app_folder;
    private SharedPreferences preferences;
    /**
     * Created once in onCreatePreferences and reused in onActivityResult for statobjs_show_hide
     * and pref_app_folder.
     */
    private SharedPreferences.Editor editor;
    /**
     * Assigned in onResume and passed back to the unregister call in onPause, so each resume
     * registers a fresh receiver.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Each request code is distinct so onActivityResult can tell the results apart; the login form
     * uses the literal 10004 instead.
     */
    private static final int APP_FOLDER_REQUEST = 2001;
    private static final int CHOOSE_FOLDER_REQUEST = 2003;
    private static final int LOG_REQUEST = 2002;
    /**
     * Login read when the screen is built; onActivityResult compares it with the stored login
     * after the login form returns, to decide whether device data must be cleared.
     */
    private String old_username;
    private final int WRITE_REQUEST = 1;
    /**
     * Hide-time values below this are shown, or reset, as "5"; for example "2" becomes "5" while
     * "3" is kept.
     */
    private static final int HIDE_LIMIT_TIME = 3;
    private static int TYPE_APP;
    /**
     * Kept as a field because the change listener, its delayed callbacks and onActivityResult all
     * change its checked state.
     */
    private CheckBoxPreference logPreference;
    private Preference mapSetting;
    /**
     * Its flags decide which entries are removed or locked (account, language and language
     * restrictions).
     */
    private TarifParams tarifParams;
    private Preference supportPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences and editor are obtained before any entry is read, since most of the setup
        // below reads stored values.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = preferences.edit();
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // Snapshot taken only here; it is not refreshed in onActivityResult, so every later
        // comparison uses the login from creation.
        old_username = preferences.getString("pref_lgt_login", "");

        tarifParams = new TarifParams(getContext());

        Preference authorization = findPreference("pref_authorization");
        // With the account hidden the entry is removed outright; otherwise clicking it opens the
        // login form with extras describing the registration state and platform.
        if (tarifParams.isHideAccount()){
            getPreferenceScreen().removePreference(authorization);
        }else{
            authorization.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
            authorization.setOnPreferenceClickListener(preference -> {
                // check if authorization has been confirmed
                int reg_state = preferences.getInt("reg_state", -1);
                Intent intent = Commons.get_login_form_params(getActivity());
                if (reg_state == 2){ // non confirmed
                    intent.putExtra("reg_not_confirm", true);
                }else{
                    intent.putExtra("reg_not_confirm", false);
                }

                intent.putExtra("start_from_settings", true);
                boolean hosting = false; // default platform
                String login_caption = getString(R.string.login_form_caption_lgt);
                // An empty platform keeps the default caption and hosting false; only a non-empty
                // platform that differs from the main domain switches to the hosting caption.
                if (!WebApi.getMonitoringPlatform(requireContext(), "").equals("")){
                    if (!WebApi.equalMainDomain(WebApi.getMonitoringPlatform(requireContext(), ""))){
                        login_caption = getString(R.string.login_form_caption_host);
                        hosting = true;
                    }
                }

                intent.putExtra("reg_hosting", hosting);
                intent.putExtra("login_caption", login_caption);

                // Started for result so onActivityResult can check under 10004 whether the login
                // changed.
                startActivityForResult(intent, 10004);
                return true;
            });
        }

        ListPreference setRefresh = findPreference("pref_auto_update_position");
        setRefresh.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            // The summary starts as the current entry's label; after a change, onPreferenceChange
            // replaces it with the new value string.
            setRefresh.setSummary(setRefresh.getEntry());
            setRefresh.setOnPreferenceChangeListener(this);
        }catch (NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        Preference hide_gezone = findPreference("pref_hide_gezone");
        hide_gezone.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);

        Preference pressed2 = findPreference("pref_2click_exit");
        pressed2.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);

        Preference hide_bottom_panel = findPreference("pref_hide_bottom_panel");
        hide_bottom_panel.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);

        CheckBoxPreference screen_on = findPreference("pref_screen_on");
        screen_on.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            // The shared listener skips summaries for this key because a checkbox passes a
            // Boolean, which cannot be cast to CharSequence.
            screen_on.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        ListPreference block_screen = findPreference("pref_block_screen");
        block_screen.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            block_screen.setSummary(block_screen.getEntry());
            block_screen.setOnPreferenceChangeListener((preference, newValue) -> {
                // The new value is read as an index into block_screen_variants; for example "1"
                // shows element 1, so the list values must be 0-based positions in that array.
                int pos = Integer.valueOf(newValue.toString());
                block_screen.setSummary(getResources().getStringArray(R.array.block_screen_variants)[pos]);
                return true;
            });
        }catch (NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        EditTextPreference hide_time = findPreference("pref_hide_time");
        hide_time.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            hide_time.setOnPreferenceChangeListener(this);
            String value = preferences.getString("pref_hide_time", "");
            // An empty stored value is seeded with "5"; commit writes synchronously, so the
            // re-read below already sees "5".
            if (value.equals("")){
                preferences.edit().putString("pref_hide_time", "5").commit();
            }
            value = preferences.getString("pref_hide_time", "");
            if (value.equals("")) {
                hide_time.setSummary(getString(R.string.pref_hide_time_summary));
            } else{
                hide_time.setSummary(value);
            }

            // On each click the stored value is checked again: a number below HIDE_LIMIT_TIME sets
            // the preference text to "5", a non-number is only logged, and an empty value is
            // stored as "5".
            hide_time.setOnPreferenceClickListener(preference -> {
                EditTextPreference edpref = preference.getPreferenceManager().findPreference("pref_hide_time");
                String value1 = preferences.getString("pref_hide_time", "");
                if (!value1.equals("")){
                    try {
                        int val = Integer.valueOf(value1);
                        if (val < HIDE_LIMIT_TIME){
                            edpref.setText("5");
                        }
                    }catch (NumberFormatException e){
                        Logger.e(Tag, "", e, false);
                    }

                }else{
                    preferences.edit().putString("pref_hide_time", "5").commit();
                }
                return true;
            });
        } catch (NullPointerException e) {
        }

        app_folder = findPreference("pref_app_folder");
        app_folder.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            // The summary shows the stored folder path, which is an empty string when none has
            // been chosen.
            String caption = preferences.getString("pref_app_folder", "");
            app_folder.setSummary(caption);

            app_folder.setOnPreferenceClickListener(preference -> {
                // Without write permission a permission screen is started with WRITE_REQUEST, and
                // onActivityResult then calls setAppFolder; with permission the folder is chosen
                // straight away.
                if (!CustomTools.check_permission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionActivity.startForResult(MainSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST);
                } else {
                    setAppFolder();
                }
                return true;
            });
        }catch (NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        Preference param_view = findPreference("pref_params_view");
        param_view.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            param_view.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), SetTopParamsActivity.class));
                return true;
            });
        }catch (NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        Preference color_view = findPreference("pref_color_view");
        color_view.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            color_view.setOnPreferenceClickListener(preference -> {
                // Both colour entries open the same activity; only the "code" extra ("view" here,
                // "path" below) tells it which colours to edit.
                Intent intent = new Intent(getActivity(), Activity_Color.class);
                intent.putExtra("code", "view");
                startActivity(intent);
                return true;
            });
        }catch (NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        Preference color_path = findPreference("pref_color_path");
        color_path.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            color_path.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(), Activity_Color.class);
                intent.putExtra("code", "path");
                startActivity(intent);
                return true;
            });
        }catch (NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        Preference text_view = findPreference("pref_text_view");
        text_view.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        try {
            text_view.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(getActivity(), Activity_Font.class));
                return true;
            });
        }catch (NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        EditTextPreference returnTime = findPreference("pref_return_time");
        returnTime.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        String value1 = preferences.getString("pref_return_time", "");
        // An empty stored value shows the default explanatory summary instead of a blank.
        if (value1.equals("")){
            returnTime.setSummary(getString(R.string.pref_return_time_summary));
        } else{
            returnTime.setSummary(value1);
        }

        // The return-time field is usable only while return tracking is on; the return_track
        // listener below keeps this in sync.
        returnTime.setEnabled(preferences.getBoolean("pref_return_track", false));

        CheckBoxPreference return_track = findPreference("pref_return_track");
        return_track.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);

        returnTime.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = newValue.toString();
            if (value.equals("")){
                preference.setSummary(getString(R.string.pref_return_time_summary));
            } else{
                preference.setSummary(value);
            }
            return true;
        });

        return_track.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = newValue.toString();
            // A change listener runs before the new value is stored, so the state is taken from
            // newValue rather than from the preferences.
            boolean enabled = Boolean.valueOf(value);
            if (enabled){
                returnTime.setEnabled(true);
            }else {
                returnTime.setEnabled(false);
            }
            return true;
        });

        logPreference = findPreference("pref_log_mode");
        logPreference.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);

        if (logPreference != null) {
            // At build time the logging checkbox is cleared when storage permission is missing, so
            // it never shows enabled without it.
            if (!CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logPreference.setChecked(false);
            }

            // With permission, a false result from setAppFoldersDialog applies the new value to
            // file logging at once; a true result unchecks the box after 300 ms. Without
            // permission the box is unchecked and a permission request is started; LOG_REQUEST in
            // onActivityResult rechecks it.
            logPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                if (CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!CustomTools.setAppFoldersDialog(MainSettingsFragment.this, "app_folder_tree", getString(R.string.api31_app_folder_message), com.lgt.updater.R.style.Theme_AppCompat_Dialog, R.drawable.dlg_background, com.lgt.updater.R.drawable.ic_warning_dialog, LOG_REQUEST, null)) {
                        Logger.setFileLogging((Boolean) newValue);
                    }else{
                        // The listener returns true, so the framework stores newValue after it
                        // returns; an immediate setChecked(false) would be overwritten, which is
                        // why it is posted with a delay.
                        new Handler().postDelayed(() -> logPreference.setChecked(false), 300);
                    }
                } else {
                    new Handler().postDelayed(() -> {
                        logPreference.setChecked(false);
                        PermissionActivity.startForResult(MainSettingsFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LOG_REQUEST);
                    }, 300);
                }
                return true;
            });
        }

        mapSetting = findPreference("pref_maps");
        mapSetting.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        mapSetting.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(requireContext(), Activity_Settings_Map.class));
            return true;
        });
        // The language entry is set up last, after tarifParams and preferences are ready.
        init_lang();
    }

    /**
     * Writes the current language's label for each parameter code into table_params_web, one
     * UPDATE per code. Called after the locale changes so getString returns the new strings. Each
     * single quote is doubled so the label stays inside the SQL string literal; for example Dev's
     * becomes 'Dev''s'.
     */
    public static void set_web_param_table(Activity context){
        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_latitude).replace("'", "''")
                + "' WHERE  web_param_code='lat'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_longitude).replace("'", "''")
                + "' WHERE  web_param_code='lng'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_device).replace("'", "''")
                + "' WHERE  web_param_code='device'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_device_name).replace("'", "''")
                + "' WHERE  web_param_code='devname'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_user).replace("'", "''")
                + "' WHERE  web_param_code='username'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_last_update_date).replace("'", "''")
                + "' WHERE  web_param_code='d'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_last_update_time).replace("'", "''")
                + "' WHERE  web_param_code='t'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_speed).replace("'", "''")
                + "' WHERE  web_param_code='speed'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_azimuth).replace("'", "''")
                + "' WHERE  web_param_code='azimuth'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_high).replace("'", "''")
                + "' WHERE  web_param_code='altitude'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.param_battery).replace("'", "''")
                + "' WHERE  web_param_code='battery'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.device_info_difftime).replace("'", "''")
                + "' WHERE  web_param_code='diff_time'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.device_info_perbattery).replace("'", "''")
                + "' WHERE  web_param_code='perbattery'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.device_info_intbattery).replace("'", "''")
                + "' WHERE  web_param_code='intbattery'");

        SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_params_web"
                + " SET web_param_name = '" + context.getString(R.string.device_info_extbattery1).replace("'", "''")
                + "' WHERE  web_param_code='extbattery'");
    }

    private void init_lang() {
        ListPreference language = findPreference("pref_language");
        language.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
        // The summary starts as the label of the stored value; when the list is hidden the entry
        // is removed.
        language.setSummary(language.getEntry());

        if (tarifParams.isHideLanguage()){
            getPreferenceScreen().removePreference(language);
        }else {
            // A denied English forces value "2" and a denied Russian forces value "1", each
            // disabling the list. If both flags are set, the Russian block runs second and its "1"
            // remains.
            if (tarifParams.isDenyEnglishLanguage()) {
                String[] values = getContext().getResources().getStringArray(R.array.language_values);
                preferences.edit().putString("pref_language", "2").commit();
                language.setSummary(values[1]);
                // The activity is recreated only when the running configuration's language differs
                // from the one Commons reports, which keeps it from recreating itself on every
                // build.
                if (!getResources().getConfiguration().locale.getLanguage().equals(Commons.getCurrentLocale(getContext()))){
                    getActivity().recreate();
                }
                language.setEnabled(false);
            }
            if (tarifParams.isDenyRussianLanguage()) {
                String[] values = getContext().getResources().getStringArray(R.array.language_values);
                preferences.edit().putString("pref_language", "1").commit();
                language.setSummary(values[0]);
                if (!getResources().getConfiguration().locale.getLanguage().equals(Commons.getCurrentLocale(getContext()))){
                    getActivity().recreate();
                }
                language.setEnabled(false);
            }

            language.setOnPreferenceChangeListener((preference, newValue) -> {
                // The value is 1-based; for example "2" shows language_values[1] as the summary.
                int lang_id = Integer.valueOf(newValue.toString());

                // Finds the position of the stored auto-update value in the update_time array
                // before the locale switch (0 if none matches, the last match otherwise). That
                // same position is then written back from the array read after the switch, so the
                // stored value follows the new language.
                int selected = 0;
                String[] ar = getResources().getStringArray(R.array.update_time);
                for (int i = 0; i < ar.length; i++) {
                    if (ar[i].equals(preferences.getString("pref_auto_update_position", ""))) {
                        selected = i;
                    }
                }

                // The locale is applied to both the activity and the context before the strings
                // are read, so the summary and the table labels come out in the new language.
                Commons.setLocale(getActivity(), lang_id);
                Commons.setLocale(getContext(), lang_id);
                preference.setSummary(getResources().getStringArray(R.array.language_values)[lang_id - 1]);

                set_web_param_table(getActivity());

                preferences.edit().putString("pref_auto_update_position", getResources().getStringArray(R.array.update_time)[selected]).commit();

                // The activity is recreated so every visible text is rebuilt in the new language.
                getActivity().recreate();
                return true;
            });
        }
    }

    /**
     * Each request code is handled by its own independent if, so only the block matching the code
     * does anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.i(Tag, "onActivityResult", false);
        if (requestCode == 10004){
            try{
                // Only a changed login resets the state: device selections are cleared,
                // select_limit returns to 4, the stat-objects table is dropped and recreated
                // empty, and showing stat objects is turned off. An unchanged login leaves
                // everything as it was.
                if (!old_username.equals(preferences.getString("pref_lgt_login", ""))){
                    // This local editor shadows the field, while this.editor below writes the
                    // stat-objects flag.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putString("pref_current_devices", "");
                    editor.putString("pref_current_multiple_device", "");
                    editor.putString("pref_devices_list", "");
                    editor.putString("pref_device_position", "");
                    editor.putString("multiple_device_position", "");
                    editor.putString("checked_items", "");
                    editor.putInt("select_limit", 4);
                    editor.commit();

                    //clear db for stat objects
                    SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS table_stat_objects");
                    SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS table_stat_objects( _id integer primary key autoincrement, stat_id text not null, stat_type tinyint not null, stat_code text not null, stat_name text not null, stat_pic text not null, stat_lat text not null, stat_lon text not null);");
                    this.editor.putBoolean("statobjs_show_hide", false);// disable show state objects
                    this.editor.commit();
                }
            }catch (NullPointerException e){
                Logger.e(Tag, "", e, false);
            }
        }

        // LOG_REQUEST arrives both from the permission screen and from the folder dialog, and
        // nothing happens unless storage permission is now granted.
        if (requestCode == LOG_REQUEST){
            if (CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (FileUtils.isNewApiRequired()) {
                    // On the newer storage API a confirmed folder is stored as app_folder_tree and
                    // becomes the log folder before logging is enabled; a failed store only shows
                    // a toast, and a cancel shows the folder dialog again.
                    if (resultCode == Activity.RESULT_OK){
                        Uri uri = data.getData();
                        if (uri != null){
                            if (!FileUtils.writeStorageFolder(requireContext(), uri, "app_folder_tree")) {
                                CustomTools.ShowToast(requireContext(), getString(R.string.param_save_error));
                            } else {
                                logPreference.setChecked(true);
                                Logger.setLogFolder(uri);
                                Logger.setFileLogging(true);
                            }
                        }
                    } else { // cancelled
                        CustomTools.setAppFoldersDialog(MainSettingsFragment.this, "app_folder_tree", getString(R.string.api31_app_folder_message), com.lgt.updater.R.style.Theme_AppCompat_Dialog, R.drawable.dlg_background, com.lgt.updater.R.drawable.ic_warning_dialog, LOG_REQUEST, null);
                    }
                } else {
                    // On older APIs permission alone is enough, so logging is enabled directly.
                    logPreference.setChecked(true);
                    Logger.setFileLogging(true);
                }
            }
        }

        if (requestCode == WRITE_REQUEST){
            // Runs whatever the result code is, so the folder chooser opens even when the
            // permission screen was dismissed.
            setAppFolder();
        }

        if (requestCode == CHOOSE_FOLDER_REQUEST) {
            // Only a confirmed pick on the newer API is handled. The tree URI is saved first, and
            // the preference and summary change only when a non-empty path can be derived from it.
            if (FileUtils.isNewApiRequired() && resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (!FileUtils.writeStorageFolder(requireContext(), uri, "app_folder_tree")) {
                    CustomTools.ShowToast(requireActivity(), getString(R.string.param_save_error));
                } else {
                    String path = FileUtils.getFullPathFromTreeUri(requireContext(), uri);
                    if(path.length() != 0){
                        preferences.edit().putString("pref_app_folder", path).commit();
                        app_folder.setSummary(path);
                    }
                }
            }
        }

        if (requestCode == APP_FOLDER_REQUEST) {
            // A result from the older folder chooser is saved only when its path passes the
            // write-access check; otherwise a toast reports the error and the old value stays.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK){
                    Uri selectedFolder = data.getData();
                    try {
                        if (CustomTools.is_write_access(selectedFolder.getPath())) {
                            this.editor.putString("pref_app_folder", selectedFolder.getPath());
                            this.editor.commit();
                            app_folder.setSummary(selectedFolder.getPath());
                        } else {
                            CustomTools.ShowToast(getActivity(), getString(R.string.pref_change_folder_error));
                        }
                    } catch (NullPointerException e) {
                    }
                }
            }
        }
    }

    /**
     * Takes one of two routes depending on FileUtils.isNewApiRequired. On the newer API the system
     * folder picker's result arrives as CHOOSE_FOLDER_REQUEST; otherwise the bundled
     * FolderChooser's result arrives as APP_FOLDER_REQUEST.
     */
    private void setAppFolder() {
        if (FileUtils.isNewApiRequired()) {
            // The warning dialog and picker are shown only when setAppFolderDialog returns false.
            if (!CustomTools.setAppFolderDialog(MainSettingsFragment.this, "app_folder_tree", Html.fromHtml(getString(R.string.api31_folder_settings_message)), com.lgt.updater.R.style.Theme_AppCompat_Dialog, R.drawable.dlg_background, com.lgt.updater.R.drawable.ic_warning_dialog_material, CHOOSE_FOLDER_REQUEST, null)) {
                // Commons.getAppPath is used only when no path is stored, so the empty branch
                // below runs when an empty string is stored or getAppPath itself returns one.
                String folderPath = preferences.getString("pref_app_folder", Commons.getAppPath(requireContext()));
                new MaterialAlertDialogBuilder(requireActivity())
                        .setTitle(R.string.warning_title)
                        .setIcon(com.lgt.updater.R.drawable.ic_warning_dialog_material)
                        .setMessage(Html.fromHtml(getString(R.string.api31_folder_settings_warning_message)))
                        .setPositiveButton(com.lgt.updater.R.string.i_agree_button, (dialogInterface, i) -> {
                            if (folderPath.isEmpty()){
                                FileUtils.openStorageFolder(MainSettingsFragment.this, CHOOSE_FOLDER_REQUEST);
                            } else {
                                File file = new File(folderPath);
                                if (!file.exists()){
                                    // mkdir creates only the last directory level; the picker is
                                    // opened with an initial URI built from this path either way.
                                    file.mkdir();
                                }

                                FileUtils.openStorageFolder(MainSettingsFragment.this, CustomTools.getInitUri(requireContext(), folderPath), CHOOSE_FOLDER_REQUEST);
                            }
                        })
                        .show();
            }
        } else {
            Intent fileChooser = new Intent(getContext(), FolderChooser.class);
            // Configured for a single folder, starting at the stored folder (empty when none is
            // stored), in the current language and with all files visible.
            fileChooser.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
            String initialPath = preferences.getString("pref_app_folder", "");
            fileChooser.putExtra("INITIAL_DIRECTORY", initialPath);
            String currentLanguage = Commons.getCurrentLocale(getContext());
            fileChooser.putExtra("lang", currentLanguage);
            Operations operations = Operations.getInstance(getContext());
            operations.setmCurrentFilterOption(Constants.FILTER_OPTIONS.ALL);
            startActivityForResult(fileChooser, APP_FOLDER_REQUEST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and released in onPause, so the receiver is active only while
        // the screen is in front; the locale is applied again here.
        downloadReceiver = Commons.registerDownloadReceivr(getActivity());
        Commons.initLocale(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver stored in onResume, so the two calls must stay paired.
        Commons.unregisterDownloadReceiver(getActivity(), downloadReceiver);
    }

    /**
     * The shared listener for the keys noted on the class. Every key except pref_screen_on gets
     * the new value as its summary. For pref_hide_time the summary is then replaced: an empty
     * value shows the default text, and a value below 3 or a non-number shows "5". Returning true
     * still stores the typed value, so entering "2" stores "2" but shows "5" until the next click
     * resets it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!preference.getKey().equals("pref_screen_on")){
            preference.setSummary((CharSequence) newValue);
        }

        if (preference.getKey().equals("pref_hide_time")) {
            String value = newValue.toString();
            if (value.equals("")){
                preference.setSummary(getString(R.string.pref_hide_time_summary));
            } else{
                try {
                    int val = Integer.valueOf(newValue.toString());
                    if (val < HIDE_LIMIT_TIME){
                        value = "5";
                    }
                }catch (NumberFormatException e){
                    Logger.e(Tag, "", e, false);
                    value = "5";
                }
                preference.setSummary(value);
            }
        }

        return true;
    }

}
