/*
 * Wraps the system folder-tree picker and the storage of its result. Each picker intent asks for
 * read, write and persistable grants, and can start at an initial Uri. It is launched either from
 * a Fragment with a request code or through an ActivityResultLauncher. writeStorageFolder keeps
 * the grant and saves the tree Uri string in default preferences under a key. storedPath later
 * reads that string back and turns it into a file-system path.
 */
package com.lib.customtools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

/** Storage helpers: the system folder-tree picker and stored tree Uris. */
public class FileUtils {
    /**
     * Read and write grant flags. They are added to picker intents and requested again when the
     * grant is made persistent.
     */
    private static final int RW = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    public static boolean isNewApiRequired() {
        // True from Android 11 (API 30) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    private static Intent treeIntent(Uri initUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(RW | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (initUri != null) intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initUri);
        return intent;
    }

    public static void openStorageFolder(Fragment fragment, int requestCode) {
        openStorageFolder(fragment, null, requestCode);
    }

    public static void openStorageFolder(Fragment fragment, Uri initUri, int requestCode) {
        fragment.startActivityForResult(treeIntent(initUri), requestCode);
    }

    public static void openStorageFolder(Activity activity, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(treeIntent(null));
    }

    public static void openStorageFolder(Activity activity, Uri initUri, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(treeIntent(initUri));
    }

    /** Takes the persistable grant of the tree and stores its Uri under key; false when refused. */
    public static boolean writeStorageFolder(Context context, Uri treeUri, String key) {
        try {
            context.getContentResolver().takePersistableUriPermission(treeUri, RW);
        } catch (SecurityException e) {
            return false;
        }
        // commit writes synchronously, so a read made right after this returns the new Uri.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, treeUri.toString()).commit();
        return true;
    }

    /** File path of an external-storage tree Uri, "" when it can't be resolved. */
    public static String getFullPathFromTreeUri(Context context, Uri treeUri) {
        // Only the external-storage documents provider uses ids that can be mapped to paths. Any
        // other authority, or a null Uri, gives "".
        if (treeUri == null || !"com.android.externalstorage.documents".equals(treeUri.getAuthority())) return "";
        String id;
        try {
            id = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            return "";
        }
        int i = id.indexOf(':');
        // No colon, or an empty volume before it, means the id cannot be split.
        if (i <= 0) return "";
        String volume = id.substring(0, i), rel = id.substring(i + 1);
        // Example: id "primary:Rtt" gives the external storage directory plus "/Rtt". A volume id
        // such as "ABCD-1234:Maps" gives "/storage/ABCD-1234/Maps". "primary:" alone gives the
        // base directory.
        String base = volume.equals("primary") ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volume;
        return rel.isEmpty() ? base : base + "/" + rel;
    }

    private static String storedPath(Context context, String key) {
        String tree = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        // An unset key returns "" without parsing a Uri.
        return tree.isEmpty() ? "" : getFullPathFromTreeUri(context, Uri.parse(tree));
    }

    public static String getMapStorage(Context context) {
        return storedPath(context, "map_folder_tree");
    }

    public static String getMapsForgeStorage(Context context) {
        return storedPath(context, "mapsforge_folder_tree");
    }
}
