/*
 * Drives MapSettingsFragment inside Activity_Settings_Map with Robolectric: it clicks preferences,
 * then checks the intents they start, the values written back to the default SharedPreferences and
 * the preference summaries. The first test follows the map download preference into Activity_Web
 * and fires that page's WebView download listener, then a failed DOWNLOAD_COMPLETE broadcast. It
 * then walks the tile list, document tree and folder chooser paths. The second test writes one
 * file tile into osmdroid's tile cache folder, confirms the import dialog and polls SqlTileWriter
 * until the tile shows up.
 */
package com.app.rtt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.aditya.filebrowser.FolderChooser;
import com.app.rtt.deivcefragments.TileListActivity;
import com.app.rtt.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.util.MapTileIndex;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** MapSettingsFragment in Activity_Settings_Map: screens it opens (map download page too) and the folders it stores. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsFragmentTest {
    @Test
    public void clicksOpenScreensAndFoldersAreStored() throws Exception {
        // Granted before the activity is built, so every path below runs with
        // WRITE_EXTERNAL_STORAGE already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Committed synchronously before setup; this value comes back later as the web page's
        // map_folder extra and as the folder chooser's INITIAL_DIRECTORY.
        prefs.edit().putString("pref_app_folder", "/sdcard/Rtt").commit();
        Activity_Settings_Map activity = Robolectric.buildActivity(Activity_Settings_Map.class).setup().get();
        // The fragment is expected in android.R.id.content; a different container would make this
        // lookup return null.
        MapSettingsFragment fragment = (MapSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        fragment.findPreference("pref_mapsforge_download").performClick();
        // getNextStartedActivity removes and returns the oldest recorded start, so each click
        // below is followed by exactly one read, in the same order.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getDataString().startsWith("https://"));
        assertEquals("/sdcard/Rtt", web.getStringExtra("map_folder"));
        // Activity_Web is built from the very intent the fragment started, so the page gets the
        // URL and the map_folder extra it was given.
        Activity_Web page = Robolectric.buildActivity(Activity_Web.class, web).setup().get();
        // The WebView is taken as the first child of the content frame.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(web.getDataString(), shadowOf(view).getLastLoadedUrl());
        // The download URL is the page URL plus a relative path. The other arguments are an empty
        // user agent, a null content disposition, a MIME type and a content length of 1.
        shadowOf(view).getDownloadListener().onDownloadStart(web.getDataString() + "europe/malta.map", "", null, "application/octet-stream", 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
        // Worked example: map_folder "/sdcard/Rtt" plus "/" plus the last URL segment "malta.map"
        // gives this file Uri; the "europe/" part is not kept.
        assertEquals(Uri.parse("file:///sdcard/Rtt/malta.map"), shadowOf(downloads.getRequest(0)).getDestination());
        // The request is marked failed before the broadcast, so the completion handling sees
        // STATUS_FAILED.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // The broadcast carries the enqueued request's id, which lets the receiver match it to
        // this download.
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(downloads.getRequest(0)).getId()));
        // Idling the main looper delivers the broadcast and anything it posts, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses download_failed formatted with the bare file name, not the full URL.
        assertEquals(page.getString(R.string.download_failed, "malta.map"), ShadowToast.getTextOfLatestToast());
        fragment.findPreference("pref_user_tile").performClick();
        assertEquals(TileListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        fragment.findPreference("pref_map_folder").performClick();
        Intent tree = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // A document tree Uri is returned as the picker result; the fragment must turn it into a
        // path ending in /Rtt and store it in pref_map_folder.
        shadowOf(activity).receiveResult(tree, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ARtt")));
        shadowOf(Looper.getMainLooper()).idle();
        String path = prefs.getString("pref_map_folder", "");
        assertTrue(path.endsWith("/Rtt"));
        // The summary must show the same string that was stored.
        assertEquals(path, fragment.findPreference("pref_map_folder").getSummary());

        File dir = Files.createTempDirectory("maps").toFile();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 so the fragment launches FolderChooser instead of a document
        // tree. The finally block restores the static field, because later tests in the same JVM
        // read it too.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            fragment.findPreference("pref_mapsforge_folder").performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(FolderChooser.class.getName(), chooser.getComponent().getClassName());
            // The chooser starts from pref_app_folder.
            assertEquals("/sdcard/Rtt", chooser.getStringExtra("INITIAL_DIRECTORY"));
            // A file Uri of the temp directory is returned; its path is the value expected in the
            // preference.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dir)));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Checked after SDK_INT is restored, since the value was already written while the looper
        // idled.
        assertEquals(dir.getPath(), prefs.getString("pref_mapsforge_folder", ""));
        assertEquals(dir.getPath(), fragment.findPreference("pref_mapsforge_folder").getSummary());
    }

    @Test
    public void importCacheMovesFileTilesIntoSqlCache() throws Exception {
        // The tile sits at provider Mapnik, zoom 3, x 4, y 5 under osmdroid's tile cache, with a
        // .tile suffix; getTileIndex(3, 4, 5) below refers to the same tile.
        File tile = new File(Configuration.getInstance().getOsmdroidTileCache(), "Mapnik/3/4/5.png.tile");
        tile.getParentFile().mkdirs();
        // Three arbitrary bytes; only the tile's presence in the SQL cache is checked, not its
        // content.
        Files.write(tile.toPath(), new byte[]{1, 2, 3});
        Activity_Settings_Map activity = Robolectric.buildActivity(Activity_Settings_Map.class).setup().get();
        ((MapSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("pref_import_cache").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A separate SqlTileWriter is used only to query exists() for the imported tile.
        SqlTileWriter cache = new SqlTileWriter();
        // The loop gives the import time to finish asynchronously: up to 250 tries 20 ms apart
        // (about 5 seconds), idling the main looper between tries. If the tile never appears, the
        // assert after the loop fails.
        for (int i = 0; i < 250 && !cache.exists("Mapnik", MapTileIndex.getTileIndex(3, 4, 5)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cache.exists("Mapnik", MapTileIndex.getTileIndex(3, 4, 5)));
    }
}
