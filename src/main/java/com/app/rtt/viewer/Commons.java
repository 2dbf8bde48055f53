/*
 * Gathers static helpers used across the app's screens. The language choice lives in the default
 * shared preferences under pref_language, and each locale method reads it back through
 * getCurrentLocale, so saving and applying go through the same value. The app folder also comes
 * from preferences, with a folder on external storage as the fallback. Download notices come in a
 * pair: registerDownloadReceivr returns the receiver, which the caller keeps and later hands to
 * unregisterDownloadReceiver.
 */
package com.app.rtt.viewer;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.app.rtt.settings.Activity_Login;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;

import java.io.File;
import java.util.Locale;

/** App-wide helpers: locale, app folder, login form intent, download receiver. */
public class Commons {
    /** "ru" when pref_language is "2", else "en". */
    public static String getCurrentLocale(Context context) {
        // Any stored value other than "2" yields "en", including the default "1" used when nothing
        // is saved.
        return "2".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_language", "1")) ? "ru" : "en";
    }

    public static void setLocale(Context context, int id) {
        // commit writes synchronously, so applyLocale, which reads the preference back through
        // getCurrentLocale, already sees the new id; for example, id 2 stores "2" and applies
        // "ru".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_language", String.valueOf(id)).commit();
        applyLocale(context);
    }

    public static void initLocale(Activity activity) {
        // Reapplies the stored language to the activity's resources without writing the
        // preference.
        applyLocale(activity);
    }

    private static void applyLocale(Context context) {
        Resources res = context.getResources();
        // Works on a copy of the current configuration so only the locale changes;
        // updateConfiguration then updates these resources in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(getCurrentLocale(context)));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String getAppPath(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "RttViewer").getPath();
    }

    /** The app folder the user chose: the tree under app_folder_tree on the new storage API, else pref_app_folder; getAppPath when none. */
    public static String getAppFolder(Context context) {
        var preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // On the new storage API the saved value is a tree URI string, which FileUtils turns into
        // a path; on the older API it is already a plain path.
        String folder = FileUtils.isNewApiRequired()
                ? FileUtils.getFullPathFromTreeUri(context, Uri.parse(preferences.getString("app_folder_tree", "")))
                : preferences.getString("pref_app_folder", "");
        // An empty result, such as nothing saved on the older API, falls back to the RttViewer
        // folder on external storage.
        return folder.isEmpty() ? getAppPath(context) : folder;
    }

    public static Intent get_login_form_params(Activity activity) {
        return new Intent(activity, Activity_Login.class);
    }

    /** Registers a receiver that names each finished download in a toast, as finished or failed. */
    public static BroadcastReceiver registerDownloadReceivr(Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1; if the query returns no row, the handler ends without
                // a toast.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                try (Cursor c = dm.query(new DownloadManager.Query().setFilterById(id))) {
                    if (c == null || !c.moveToFirst()) return;
                    String uri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    // Uses the file name from the local URI, or the download title when no local
                    // file is recorded.
                    String name = uri != null ? Uri.parse(uri).getLastPathSegment()
                            : c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
                    // Any status other than successful is shown with the failure text.
                    boolean done = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    CustomTools.ShowToast(context, context.getString(done ? R.string.download_complete : R.string.download_failed, name));
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // RECEIVER_EXPORTED exists from API 33, so only those releases pass an export flag.
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else activity.registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregisterDownloadReceiver(Activity activity, BroadcastReceiver receiver) {
        if (receiver == null) return;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; swallowing it makes a repeated call do nothing.
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
