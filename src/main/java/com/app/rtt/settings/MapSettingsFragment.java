/*
 * A map settings screen that lets the user choose a tile cache folder and a mapsforge maps folder,
 * open a web page for downloading mapsforge maps, open the tile list screen, and import an
 * osmdroid file cache into the SQLite tile store. Every folder or download action first checks
 * WRITE_EXTERNAL_STORAGE; if it is missing, a permission screen is launched, and its result
 * launcher re-checks and then continues the same flow. When FileUtils.isNewApiRequired() is true,
 * the system folder picker reports back to folderLauncher. Otherwise the FolderChooser activity
 * reports back to appFolderLauncher. The click listeners set the shared field mapFolderType before
 * any launch, and both result handlers read it to decide which preference key receives the chosen
 * path and which row's summary to update.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FolderChooser;
import com.aditya.filebrowser.fileoperations.Operations;
import com.app.rtt.deivcefragments.TileListActivity;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.views.MapView;

public class MapSettingsFragment extends PreferenceFragmentCompat {
    /**
     * logging tag
     */
    private final String Tag = getClass().getName();
    /**
     * Default shared preferences, assigned in onCreatePreferences; the launcher callbacks read it,
     * so they depend on that method having run before any result arrives.
     */
    private SharedPreferences preferences;
    /**
     * A single editor created once and reused by appFolderLauncher; each write through it is
     * committed synchronously.
     */
    private SharedPreferences.Editor editor;
    /**
     * Row whose summary shows the chosen cache folder; it stays null if the XML has no
     * "pref_map_folder" key.
     */
    private Preference mapFolder;
    /**
     * Row whose summary shows the chosen mapsforge folder; it stays null if the XML has no
     * "pref_mapsforge_folder" key.
     */
    private Preference mapsforgeFolder;
    //region activity_result_launches
    private final ActivityResultLauncher<Intent> appFolderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Handles the FolderChooser result used on older APIs; only RESULT_OK with a non-null data
        // URI is acted on, and the URI's path is stored as-is as the folder path.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Uri uri = null;
            if (result.getData() != null) {
                uri = result.getData().getData();
            }
            try {
                if (uri != null) {
                    String folderPath = uri.getPath();
                    // The cache folder is saved only when CustomTools.is_write_access accepts the
                    // path, while the mapsforge branch below saves without that check.
                    if (this.mapFolderType == TYPE_CACHE) {
                        if (CustomTools.is_write_access(uri.getPath())) {
                            editor.putString("pref_map_folder", folderPath);
                            editor.commit();
                            mapFolder.setSummary(folderPath);
                        } else {
                            CustomTools.ShowToast(requireContext(), getString(R.string.pref_change_folder_error));
                        }
                    } else if (this.mapFolderType == TYPE_MAPSFORGE) {
                        editor.putString("pref_mapsforge_folder", folderPath);
                        editor.commit();
                        mapsforgeFolder.setSummary(folderPath);
                    }
                } else {
                    // A successful result that carries no URI shows the same error toast as an
                    // unwritable cache folder.
                    CustomTools.ShowToast(requireContext(), getString(R.string.pref_change_folder_error));
                }
            } catch (NullPointerException e) {
                // Any NullPointerException in the handling above, for example from a missing
                // preference row, is logged rather than propagated.
                Logger.e(Tag, "", e, false);
            }
        }
    });
    /**
     * which folder is being chosen: map cache or mapsforge maps
     */
    private int mapFolderType;
    /**
     * Handles the system folder picker; the API check is repeated here, so on older APIs this
     * callback ignores its result. The tree URI is stored first under a per-type key, and the
     * readable path is saved and shown only when it resolves to a non-empty string; if resolution
     * fails, the URI stays stored but the preference and summary are left unchanged.
     */
    private final ActivityResultLauncher<Intent> folderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (FileUtils.isNewApiRequired()) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Uri uri = null;
                if (result.getData() != null) {
                    uri = result.getData().getData();
                }
                if (uri != null) {
                    // mapFolderType still holds the value set by the click listener that opened
                    // the picker; its initial value 0 matches neither constant, so nothing is
                    // written in that case.
                    if (mapFolderType == TYPE_CACHE) {
                        boolean isStored = FileUtils.writeStorageFolder(requireContext(), uri, "map_folder_tree");
                        if (!isStored) {
                            CustomTools.ShowToast(requireContext(), getString(R.string.param_save_error));
                        } else {
                            String folderPath = FileUtils.getFullPathFromTreeUri(requireContext(), uri);
                            if (folderPath != null && !folderPath.isEmpty()) {
                                // A fresh editor is used here rather than the shared field; commit
                                // writes synchronously before the summary is updated.
                                preferences.edit().putString("pref_map_folder", folderPath).commit();
                                mapFolder.setSummary(folderPath);
                            }
                        }
                    } else if (mapFolderType == TYPE_MAPSFORGE) {
                        boolean isStored = FileUtils.writeStorageFolder(requireContext(), uri, "mapsforge_folder_tree");
                        if (!isStored) {
                            CustomTools.ShowToast(requireContext(), getString(R.string.param_save_error));
                        } else {
                            String folderPath = FileUtils.getFullPathFromTreeUri(requireContext(), uri);
                            if (folderPath != null && !folderPath.isEmpty()) {
                                preferences.edit().putString("pref_mapsforge_folder", folderPath).commit();
                                mapsforgeFolder.setSummary(folderPath);
                            }
                        }
                    }
                } else {
                    // A cancelled picker gives no RESULT_OK and is ignored, but an OK result
                    // without a URI shows this error.
                    CustomTools.ShowToast(requireContext(), getString(R.string.param_save_error));
                }
            }
        }
    });
    /**
     * Compile-time constants, so the lambdas above that compare against them can reference them
     * even though they are declared later.
     */
    private static final int TYPE_CACHE = 1;
    private static final int TYPE_MAPSFORGE = 2;

    /**
     * Runs when the permission screen returns, whatever its result code, and decides by
     * re-checking the permission itself.
     */
    private final ActivityResultLauncher<Intent> downloadPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (!CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            CustomTools.ShowToast(requireContext(), getString(R.string.request_permission_write_map_error));
        } else {
            Intent intent = new Intent(requireContext(), Activity_Web.class);
            intent.setData(Uri.parse("https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/"));
            // The download page receives the same target folder that getMapFolder resolves: the
            // mapsforge folder, or the app folder fallback.
            intent.putExtra("map_folder", getMapFolder());
            startActivity(intent);
        }
    });
    /**
     * Continues the cache-folder flow after the permission screen; once access is granted, the
     * steps mirror the pref_map_folder click listener.
     */
    private final ActivityResultLauncher<Intent> mapFolderPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (!CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            CustomTools.ShowToast(requireContext(), getString(R.string.request_permission_write_map_error));
        } else {
            if (FileUtils.isNewApiRequired()) {
                //get last folder
                String path = FileUtils.getMapStorage(requireContext());
                // Starting location order: the folder FileUtils.getMapStorage returns, then the
                // saved pref_map_folder path, otherwise the picker opens without an initial
                // location.
                if (path.isEmpty()) {
                    path = preferences.getString("pref_map_folder", "");
                }
                if (path.isEmpty()) {
                    FileUtils.openStorageFolder(requireActivity(), folderLauncher);
                } else {
                    FileUtils.openStorageFolder(requireActivity(), CustomTools.getInitUri(requireContext(), path), folderLauncher);
                }
            } else {
                Intent mIntent = new Intent(requireContext(), FolderChooser.class);
                mIntent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                mIntent.putExtra("INITIAL_DIRECTORY", preferences.getString("pref_map_folder", ""));
                mIntent.putExtra("lang", Commons.getCurrentLocale(requireContext()));
                Operations.getInstance(requireContext()).setmCurrentFilterOption(Constants.FILTER_OPTIONS.ALL);
                appFolderLauncher.launch(mIntent);
            }

        }
    });
    /**
     * Mapsforge counterpart of mapFolderPermissionLauncher. Its FolderChooser path starts at
     * getMapFolder(), so it falls back to the app folder when no mapsforge folder is saved.
     */
    private final ActivityResultLauncher<Intent> mapsforgeFolderPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (!CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            CustomTools.ShowToast(requireContext(), getString(R.string.request_permission_write_map_error));
        } else {
            if (FileUtils.isNewApiRequired()) {
                //get last folder
                String path = FileUtils.getMapsForgeStorage(requireContext());
                if (path.isEmpty()) {
                    path = preferences.getString("pref_mapsforge_folder", "");
                }
                if (path.isEmpty()) {
                    FileUtils.openStorageFolder(requireActivity(), folderLauncher);
                } else {
                    FileUtils.openStorageFolder(requireActivity(), CustomTools.getInitUri(requireContext(), path), folderLauncher);
                }
            } else {
                Intent mIntent = new Intent(requireContext(), FolderChooser.class);
                mIntent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                mIntent.putExtra("INITIAL_DIRECTORY", getMapFolder());
                mIntent.putExtra("lang", Commons.getCurrentLocale(requireContext()));
                Operations.getInstance(requireContext()).setmCurrentFilterOption(Constants.FILTER_OPTIONS.ALL);
                appFolderLauncher.launch(mIntent);
            }

        }
    });

    //endregion
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences and editor must exist before any listener or launcher callback below can
        // run.
        preferences=PreferenceManager.getDefaultSharedPreferences(requireContext());
        editor = preferences.edit();
        setPreferencesFromResource(R.xml.map_settings, rootKey);
        CheckBoxPreference hdpiMap = findPreference("pref_hdpi_map");

        if (hdpiMap != null) {
            // Tints the row icon green; getIcon() is expected to return a drawable for this row.
            hdpiMap.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
            // The checkbox state is taken from the stored value, with false when the key has never
            // been written.
            hdpiMap.setChecked(preferences.getBoolean("pref_hdpi_map", false));
        }
        this.mapFolder = findPreference("pref_map_folder");
        if (mapFolder != null) {
            mapFolder.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
            mapFolder.setSummary(preferences.getString("pref_map_folder", ""));
            // Sets mapFolderType before launching anything, so whichever result handler fires
            // later knows to write pref_map_folder.
            mapFolder.setOnPreferenceClickListener(preference -> {
                mapFolderType = TYPE_CACHE;
                if (!CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = PermissionActivity.getIntent(requireContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    // Without permission, the flow continues in mapFolderPermissionLauncher once
                    // the permission screen closes.
                    mapFolderPermissionLauncher.launch(intent);
                } else {
                    if (FileUtils.isNewApiRequired()) {
                        //get last folder
                        String path = FileUtils.getMapStorage(requireContext());
                        if (path.isEmpty()) {
                            path = preferences.getString("pref_map_folder", "");
                        }
                        if (path.isEmpty()) {
                            FileUtils.openStorageFolder(requireActivity(), folderLauncher);
                        } else {
                            FileUtils.openStorageFolder(requireActivity(), CustomTools.getInitUri(requireContext(), path), folderLauncher);
                        }
                    } else {
                        final Intent mIntent = new Intent(requireContext(), FolderChooser.class);
                        mIntent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                        mIntent.putExtra("INITIAL_DIRECTORY", preferences.getString("pref_map_folder", ""));
                        mIntent.putExtra("lang", Commons.getCurrentLocale(requireContext()));
                        Operations.getInstance(requireContext()).setmCurrentFilterOption(Constants.FILTER_OPTIONS.ALL);
                        this.appFolderLauncher.launch(mIntent);
                    }
                }
                return true;
            });
        }
        this.mapsforgeFolder = findPreference("pref_mapsforge_folder");
        if (this.mapsforgeFolder != null) {
            mapsforgeFolder.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
            // The default applies only when the key is absent; a stored empty string shows an
            // empty summary.
            mapsforgeFolder.setSummary(preferences.getString("pref_mapsforge_folder", this.getMapFolder()));
            mapsforgeFolder.setOnPreferenceClickListener(preference -> {
                // Marks the pending selection as the mapsforge folder before either picker or the
                // permission screen is launched.
                mapFolderType = TYPE_MAPSFORGE;
                if (!CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = PermissionActivity.getIntent(requireContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    mapsforgeFolderPermissionLauncher.launch(intent);
                } else {
                    if (FileUtils.isNewApiRequired()) {
                        //get last folder
                        String path = FileUtils.getMapsForgeStorage(requireContext());
                        if (path.isEmpty()) {
                            path = preferences.getString("pref_mapsforge_folder", "");
                        }
                                if (path.isEmpty()) {
                                    FileUtils.openStorageFolder(requireActivity(), folderLauncher);
                                } else {
                                    FileUtils.openStorageFolder(requireActivity(), CustomTools.getInitUri(requireContext(), path), folderLauncher);
                                }
                            } else {
                                // The older FolderChooser result also goes to appFolderLauncher,
                                // which saves without a write-access check for this type.
                                Intent mIntent = new Intent(requireContext(), FolderChooser.class);
                                mIntent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                                mIntent.putExtra("INITIAL_DIRECTORY", getMapFolder());
                                mIntent.putExtra("lang", Commons.getCurrentLocale(requireContext()));
                                Operations.getInstance(requireContext()).setmCurrentFilterOption(Constants.FILTER_OPTIONS.ALL);
                                appFolderLauncher.launch(mIntent);
                            }
                        }
                        return true;
                    });
                }
                Preference mapsforge_download = findPreference("pref_mapsforge_download");
                if (mapsforge_download != null) {

                    // Opens a web page for downloading mapsforge maps and passes the resolved map
                    // folder as the "map_folder" extra.
                    mapsforge_download.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
                    mapsforge_download.setOnPreferenceClickListener(preference -> {
                        // Without write permission, the permission screen is shown first, and
                        // downloadPermissionLauncher opens the download page once it returns.
                        if (!CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Intent intent = PermissionActivity.getIntent(requireContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            downloadPermissionLauncher.launch(intent);
                        } else {
                            Intent intent = new Intent(requireContext(), Activity_Web.class);
                            intent.setData(Uri.parse("https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/"));
                            intent.putExtra("map_folder", getMapFolder());
                            startActivity(intent);
                        }
                        return true;
                    });
                }

                Preference importTile = findPreference("pref_user_tile");
                if (importTile != null) {
                    importTile.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
                    importTile.setOnPreferenceClickListener(preference -> {
                        // Opens the tile list screen; nothing is returned to this fragment.
                        Intent intent = new Intent(requireContext(), TileListActivity.class);
                        startActivity(intent);
                        return true;
                    });
                }
                Preference importCache = findPreference("pref_import_cache");
                if (importCache != null) {
                    importCache.getIcon().setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimaryGreen), PorterDuff.Mode.SRC_IN);
                    importCache.setOnPreferenceClickListener(preference -> {

                        // The confirmation dialog cannot be dismissed by tapping outside it or
                        // pressing back, so the user must choose yes or no explicitly.
                        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(requireActivity())
                                .setCancelable(false)
                                .setTitle(getText(R.string.pref_import_cache))
                                .setMessage(getText(R.string.import_cache_alert));

                        alertDialog.setPositiveButton(getText(R.string.yes), (dialog, which) -> {
                            final ProgressDialog progressDialog = new ProgressDialog(requireActivity());
                            progressDialog.setMessage(getString(R.string.import_cache_load));
                            progressDialog.show();
                            // A temporary MapView is built on the UI thread only to reach its tile
                            // provider's writer; the import itself then runs on a worker thread so
                            // the UI is not blocked.
                            final MapView temp = new MapView(requireActivity());
                            Thread importThread = new Thread(() -> {
                                // The import, the dialog dismissal and the MapView detach all
                                // happen only when the writer is an SqlTileWriter.
                                if (temp.getTileProvider().getTileWriter() instanceof SqlTileWriter) {
                                    ((SqlTileWriter) temp.getTileProvider().getTileWriter()).importFromFileCache(false);
                                    // Dialogs and views must be touched on the UI thread, so the
                                    // dismiss and the detach are posted back from the worker thread.
                                    requireActivity().runOnUiThread(progressDialog::dismiss);
                                    // Detaches the temporary MapView on the UI thread after the
                                    // import finishes.
                                    requireActivity().runOnUiThread(temp::onDetach);
                                }
                            });
                            // The thread is started and not joined; the click handler returns at
                            // once while the progress dialog stays on screen.
                            importThread.start();
                        }).setNegativeButton(getText(R.string.no), null)
                                .show();
                        return true;
                    });
                }
            }


            /**
             * Resolves the mapsforge target folder: the saved pref_mapsforge_folder, or if that is
             * empty or unset, pref_app_folder, which itself defaults to Commons.getAppPath. For
             * example, with no mapsforge folder and no app folder saved, the result is the app
             * path.
             */
            private String getMapFolder () {
                String folder = preferences.getString("pref_mapsforge_folder", "");
                if (folder.equals("")) {
                    folder = preferences.getString("pref_app_folder", Commons.getAppPath(requireContext()));
                }
                return folder;
            }


        }
