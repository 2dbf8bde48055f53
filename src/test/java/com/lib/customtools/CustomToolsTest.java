package com.lib.customtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void treeUriToPath() {
        Uri primary = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Maps/Cache");
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Maps/Cache",
                FileUtils.getFullPathFromTreeUri(context, primary));
        Uri other = DocumentsContract.buildTreeDocumentUri("com.android.providers.downloads.documents", "raw:/x");
        assertEquals("", FileUtils.getFullPathFromTreeUri(context, other));
    }

    private boolean dialog(Fragment fragment, String key) {
        return CustomTools.setAppFolderDialog(fragment, key, "msg", com.lgt.updater.R.style.Theme_AppCompat_Dialog,
                R.drawable.dlg_background, com.lgt.updater.R.drawable.ic_warning_dialog, 7, null);
    }

    @Test
    public void folderDialogsShownOnlyWithoutStoredTree() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_folder_tree", "content://x/tree/a").commit();
        assertFalse(CustomTools.setAppFoldersDialog(fragment, "app_folder_tree", "msg", com.lgt.updater.R.style.Theme_AppCompat_Dialog,
                R.drawable.dlg_background, com.lgt.updater.R.drawable.ic_warning_dialog, 7, null));
        assertFalse(dialog(fragment, "app_folder_tree"));
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(dialog(fragment, "map_folder_tree"));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
    }

    @Test
    public void failedPostGivesNull() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertNull(HttpTools.get_https_post_response(context, "http://127.0.0.1:" + port + "/api/track.php",
                Collections.singletonMap("app", "mda")));
    }
}
