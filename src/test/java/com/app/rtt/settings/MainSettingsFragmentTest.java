/*
 * Robolectric tests of the settings screen. They click preferences, build the activities those
 * clicks start from the returned intents, and feed results back. Then they check the stored
 * preferences, database rows, summaries and log file. setUp grants storage write and seeds a login
 * and device list before the activity is built. The click helper idles the main looper so that
 * work posted by a click runs before the started intent is read.
 */
package com.app.rtt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.aditya.filebrowser.FolderChooser;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.viewer.R;
import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** MainSettingsFragment in Activity_Settings, with the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsFragmentTest {
    private Activity_Settings activity;
    private MainSettingsFragment fragment;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Granted before the activity is built, so the fragment sees the permission during
        // creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeded before creation. "old" lets the login test store a different value, and "1,2"
        // gives the login reset something to clear.
        prefs.edit().putString("pref_lgt_login", "old").putString("pref_current_devices", "1,2").commit();
        activity = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        // The settings fragment is hosted directly in the content frame.
        fragment = (MainSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Intent click(String key) {
        fragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ViewGroup content(Activity a) {
        // These screens are reached by child position, so the tests depend on the order of views
        // in each layout root.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String paramName(String code) {
        // Reads the display name for a parameter code. Only the first row is read, and a row is
        // expected to exist.
        Cursor c = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT web_param_name FROM table_params_web WHERE web_param_code=?", new String[]{code});
        c.moveToFirst();
        String name = c.getString(0);
        c.close();
        return name;
    }

    @Test
    public void clicksOpenScreensThatStoreChoices() {
        Intent top = click("pref_params_view");
        assertEquals(SetTopParamsActivity.class.getName(), top.getComponent().getClassName());
        ListView params = (ListView) content(Robolectric.buildActivity(SetTopParamsActivity.class, top).setup().get());
        // Picking rows 0 and 7 must store their codes "lat" and "speed", joined by a comma, under
        // top_params.
        params.performItemClick(null, 0, 0);
        params.performItemClick(null, 7, 7);
        assertEquals("lat,speed", prefs.getString("top_params", ""));
        assertEquals(Activity_Font.class.getName(), click("pref_text_view").getComponent().getClassName());
        assertEquals(Activity_Settings_Map.class.getName(), click("pref_maps").getComponent().getClassName());
        // The view-colour preference opens its screen with extra code "view".
        assertEquals("view", click("pref_color_view").getStringExtra("code"));
        Intent color = click("pref_color_path");
        assertEquals(Activity_Color.class.getName(), color.getComponent().getClassName());
        Activity_Color colorActivity = Robolectric.buildActivity(Activity_Color.class, color).setup().get();
        ListView list = (ListView) content(colorActivity);
        // Row 1 is expected to be red. Picking it stores the colour under color_path and closes
        // the screen.
        list.performItemClick(null, 1, 1);
        assertEquals(Color.RED, prefs.getInt("color_path", 0));
        assertTrue(colorActivity.isFinishing());
    }

    @Test
    public void changedLoginClearsChoices() {
        // Adds a stat object row, so that the reset after a login change can be seen as an empty
        // table.
        SQL_DataBaseManager.getInstance().openDatabase().execSQL("INSERT INTO table_stat_objects(stat_id, stat_type, stat_code, stat_name, stat_pic, stat_lat, stat_lon) VALUES ('1', 1, 'c', 'n', 'p', '1', '2')");
        Intent login = click("pref_authorization");
        assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
        assertEquals(activity.getString(R.string.login_form_caption_lgt), login.getStringExtra("login_caption"));
        assertFalse(login.getBooleanExtra("reg_hosting", true));
        assertTrue(login.getBooleanExtra("start_from_settings", false));

        Activity_Login form = Robolectric.buildActivity(Activity_Login.class, login).setup().get();
        ViewGroup views = content(form);
        ((EditText) views.getChildAt(1)).setText("new");
        views.getChildAt(4).performClick();
        assertEquals("new", prefs.getString("pref_lgt_login", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Returning RESULT_OK to the settings activity must clear pref_current_devices to "" and
        // delete every row of table_stat_objects.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("", prefs.getString("pref_current_devices", null));
        Cursor c = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT * FROM table_stat_objects", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void summariesFollowTheirRules() {
        Preference hideTime = fragment.findPreference("pref_hide_time");
        // The summary is not the raw value: "2" shows "5", and an empty value brings back the
        // default summary text.
        hideTime.callChangeListener("2");
        assertEquals("5", hideTime.getSummary());
        hideTime.callChangeListener("");
        assertEquals(activity.getString(R.string.pref_hide_time_summary), hideTime.getSummary());

        Preference returnTime = fragment.findPreference("pref_return_time");
        // The return-time preference stays disabled until return-track is checked.
        assertFalse(returnTime.isEnabled());
        ((CheckBoxPreference) fragment.findPreference("pref_return_track")).performClick();
        assertTrue(returnTime.isEnabled());

        Preference block = fragment.findPreference("pref_block_screen");
        block.callChangeListener("2");
        // The block-screen summary is the block_screen_variants entry at the chosen index.
        assertEquals(activity.getResources().getStringArray(R.array.block_screen_variants)[2], block.getSummary());
    }

    @Test
    public void languageChangeRewritesParamNames() {
        // At start, names are English, or the app's own string resource for perbattery. Choosing
        // language "2" must rewrite them to the Russian names.
        assertEquals("Latitude", paramName("lat"));
        assertEquals(activity.getString(R.string.device_info_perbattery), paramName("perbattery"));
        fragment.findPreference("pref_language").callChangeListener("2");
        assertEquals("Широта", paramName("lat"));
        assertEquals("Внешняя батарея", paramName("extbattery"));
    }

    @Test
    public void logToFileWritesIntoChosenAppFolder() throws Exception {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The encoded tree id "primary:RttLog" resolves to the RttLog folder under external
        // storage, which the final assertion reads.
        prefs.edit().putString("app_folder_tree", "content://com.android.externalstorage.documents/tree/primary%3ARttLog").commit();
        // With write denied, turning logging on must go through PermissionActivity instead of
        // checking the box.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(write);
        CheckBoxPreference log = fragment.findPreference("pref_log_mode");
        log.performClick();
        // Advances the looper 300 ms, so work the click posted with a delay runs and starts the
        // permission screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        permission.onRequestPermissionsResult(1, new String[]{write}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The permission screen's result is fed back as the settings activity would receive it.
        shadowOf(activity).receiveResult(ask, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());

        // Clicked again now that the permission is granted, so the box becomes checked.
        log.performClick();
        assertTrue(log.isChecked());
        // A cancelled login result must leave a line containing "onActivityResult" in the log file
        // of the chosen folder.
        shadowOf(activity).receiveResult(click("pref_authorization"), Activity.RESULT_CANCELED, null);
        File file = new File(Environment.getExternalStorageDirectory(), "RttLog/rtt_viewer.log");
        assertTrue(Files.readString(file.toPath()).contains("onActivityResult"));
    }

    @Test
    public void pickedFolderIsStored() throws Exception {
        click("pref_app_folder");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tree = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // The picked tree must be stored as a file path ending in "/Rtt" and shown as the summary.
        shadowOf(activity).receiveResult(tree, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ARtt")));
        String path = prefs.getString("pref_app_folder", "");
        assertTrue(path.endsWith("/Rtt"));
        assertEquals(path, fragment.findPreference("pref_app_folder").getSummary());

        File dir = Files.createTempDirectory("app").toFile();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 is below R, so the click takes the older branch: a FolderChooser opened at the
        // current path. Its file Uri result is stored as a plain path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            Intent chooser = click("pref_app_folder");
            assertEquals(FolderChooser.class.getName(), chooser.getComponent().getClassName());
            assertEquals(path, chooser.getStringExtra("INITIAL_DIRECTORY"));
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dir)));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the faked SDK level set for
            // later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(dir.getPath(), prefs.getString("pref_app_folder", ""));
        assertEquals(dir.getPath(), fragment.findPreference("pref_app_folder").getSummary());
    }
}
