/*
 * Static helpers used across screens: permission and folder-writability checks, long toasts, MD5
 * hex digests, and a documents Uri for an external-storage folder. setAppFolderDialog asks once
 * for a storage tree: it shows a dialog only on new API levels and only while the preference key
 * is still empty. Its positive button starts the system tree picker through FileUtils. The
 * callbacks then tell the caller which way the dialog ended.
 */
package com.lib.customtools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Small shared helpers: permissions, toasts, MD5, folder-tree dialogs. */
public class CustomTools {
    /**
     * Callbacks for the three ways the folder dialog can end: agree, cancel button, or dismissal
     * by back or an outside touch.
     */
    public interface OnFolderSelectListener {
        void onCancelDialog();

        void onPositivButtonClick();

        void onNegativeButtonClick();
    }

    public static boolean check_permission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean is_write_access(String path) {
        // A null path counts as not writable. Any path must also be an existing directory.
        if (path == null) return false;
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    public static String getMD5String(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads with leading zeros. For example,
            // a digest whose first byte is 0x0F still gives 32 hex characters starting with "0f".
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            // An empty string signals that the MD5 algorithm was unavailable.
            return "";
        }
    }

    /** Documents Uri of a folder under external storage, to open the tree picker there. */
    public static Uri getInitUri(Context context, String path) {
        String root = Environment.getExternalStorageDirectory().getPath();
        // Example: with root "/storage/emulated/0" and path "/storage/emulated/0/Maps", rel
        // becomes "/Maps", then "Maps", giving document id "primary:Maps".
        String rel = path.startsWith(root) ? path.substring(root.length()) : path;
        rel = rel.replaceAll("^/+", "");
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + rel);
    }

    public static boolean setAppFoldersDialog(Fragment fragment, String key, String message, int theme, int background,
                                              int icon, int requestCode, OnFolderSelectListener listener) {
        // Same behaviour as setAppFolderDialog; the String message is passed as a CharSequence.
        return setAppFolderDialog(fragment, key, message, theme, background, icon, requestCode, listener);
    }

    /** Shows the folder-tree dialog when no tree is stored under key; true when it was shown. */
    public static boolean setAppFolderDialog(Fragment fragment, String key, CharSequence message, int theme, int background,
                                             int icon, int requestCode, OnFolderSelectListener listener) {
        Context context = fragment.requireContext();
        // Returns false without showing anything below Android R (API 30), or when a tree Uri
        // string is already stored under key.
        if (!FileUtils.isNewApiRequired()
                || !PreferenceManager.getDefaultSharedPreferences(context).getString(key, "").isEmpty()) return false;
        new MaterialAlertDialogBuilder(context, theme)
                .setMessage(message)
                .setBackground(ContextCompat.getDrawable(context, background))
                .setIcon(icon)
                .setPositiveButton(com.lgt.updater.R.string.i_agree_button, (d, w) -> {
                    // The picker result reaches the fragment's onActivityResult with requestCode.
                    // The listener is told only after the picker has been started.
                    FileUtils.openStorageFolder(fragment, requestCode);
                    if (listener != null) listener.onPositivButtonClick();
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (listener != null) listener.onNegativeButtonClick();
                })
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onCancelDialog();
                })
                .show();
        return true;
    }
}
