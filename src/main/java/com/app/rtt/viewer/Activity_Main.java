/*
 * The main map screen, holding the osmdroid MapView and every overlay on it: device markers and
 * zones, a loaded track, a hand-drawn measuring line and stat object markers. Device data comes
 * from a background load into devices. The chosen devices are the comma-separated codes in
 * "pref_current_devices", and the first of them is the current device used for tracks and the
 * title. Dialogs and bottom sheets feed their choices back through preferences or the public
 * handle methods, after which the affected overlays are rebuilt. Each overlay group lives in its
 * own field or list, so it can be removed without touching the others.
 */
package com.app.rtt.viewer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.deivcefragments.TileListActivity;
import com.app.rtt.settings.Activity_Settings;
import com.app.rtt.statobjects.StatObjectsViewModel;
import com.app.rtt.trackstat.TrackFragment;
import com.app.rtt.viewer.databinding.MainPortBinding;
import com.app.rtt.viewer.databinding.TileSelectBottomDialogLayoutBinding;
import com.app.rtt.viewer.databinding.TracksBottomDialogLayoutBinding;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The main screen: map, devices, tracks, zones, measuring, map choice and stat objects. */
public class Activity_Main extends AppCompatActivity implements MapClickHandler {
    private static final String Tag = "Activity_Main";
    /**
     * Day and full time formats use Locale.US, so the digits in the strings sent as track bounds
     * stay ASCII.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private MainPortBinding binding;
    private SharedPreferences prefs;
    private MapView map;
    private StatObjectsViewModel statModel;
    /**
     * Replaced as a whole by loadDevices; marker listeners and zone dialogs refer to devices by
     * their index in this list.
     */
    private List<DeviceModel> devices = new ArrayList<>();
    /**
     * The overlays added by showDevices, kept so the next call removes exactly these and no
     * others.
     */
    private final List<Overlay> deviceOverlays = new ArrayList<>();
    /**
     * Keyed by stat object id, so an icon arriving from the server can find its marker.
     */
    private final Map<Long, Marker> statMarkers = new HashMap<>();
    /**
     * The track currently shown, or null when there is none; while it is null, loadTrack's cache
     * check never skips a load.
     */
    private TrackPath trackPath;
    private Polyline trackLine, measureLine;
    /**
     * The last alert dialog shown; the handle methods dismiss it.
     */
    private Dialog dialog;
    /**
     * The current bottom sheet, dismissed by its own buttons.
     */
    private BottomSheetDialog sheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Commons.initLocale(this);
        // The osmdroid configuration is loaded before the MapView is created, and the user agent
        // sent with tile requests is set to the package name.
        Configuration.getInstance().load(this, prefs);
        Configuration.getInstance().setUserAgentValue(getPackageName());
        binding = MainPortBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        map = new MapView(this);
        binding.viewerMapview.addView(map);
        map.setMultiTouchControls(true);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        map.getController().setZoom(12.0);
        // Restores the saved tile source by name; if no source matches, the map keeps its default
        // source.
        String tile = prefs.getString("pref_map_tile", "");
        for (ITileSource source : tileSources())
            if (source.name().equals(tile)) map.setTileSource(source);
        binding.zoomcontrols.setOnZoomInClickListener(v -> map.getController().zoomIn());
        binding.zoomcontrols.setOnZoomOutClickListener(v -> map.getController().zoomOut());
        binding.navView.getMenu().findItem(R.id.nav_stat_objects).setChecked(prefs.getBoolean("statobjs_show_hide", false));
        binding.navView.setNavigationItemSelectedListener(this::onNavigationItem);
        binding.layerButton.setOnClickListener(v -> showTracksSheet());
        binding.btnChangeMap.setOnClickListener(v -> showTileSheet());
        binding.trackInfoButton.setOnClickListener(v -> {
            binding.chartLayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.chart_layout, new TrackFragment()).commit();
        });
        binding.fab.setOnClickListener(v -> toggleMeasuring());
        // When a drawing stroke ends, the four corners of the visible box are captured and
        // MapClickRunnable is posted with them, so that handleMapClick can map the stroke's pixels
        // to coordinates.
        binding.paintingSurface.setOnUpListener(() -> {
            BoundingBox box = map.getBoundingBox();
            binding.paintingSurface.post(new MapClickRunnable(this, binding.paintingSurface,
                    new GeoPoint(box.getLatNorth(), box.getLonWest()), new GeoPoint(box.getLatNorth(), box.getLonEast()),
                    new GeoPoint(box.getLatSouth(), box.getLonEast()), new GeoPoint(box.getLatSouth(), box.getLonWest()), box));
        });
        statModel = new ViewModelProvider(this).get(StatObjectsViewModel.class);
        statModel.getStatObjectsLiveData().observe(this, this::showStatObjects);
        statModel.getImageFileFromServer().observe(this, result -> {
            // An icon result replaces the placeholder on the marker with the same id; results for
            // markers already removed find nothing and are dropped.
            Marker marker = statMarkers.get(result.statId);
            if (marker != null && result.file != null) {
                marker.setIcon(Drawable.createFromPath(result.file.getPath()));
                map.invalidate();
            }
        });
        // Stat objects are loaded only when the preference is on. Devices are loaded only when
        // some code is chosen, and the map then centres on the current device.
        if (prefs.getBoolean("statobjs_show_hide", false))
            statModel.loadStatObjects(StatObjectsViewModel.GET_STAT_OBJECTS_ONLY_MAP_SELECTED);
        if (!chosenCodes().isEmpty()) loadDevices(this::showDevicesAtCurrent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the device list held in memory; on first start that list is still empty
        // until loadDevices finishes.
        showDevices();
    }

    private boolean onNavigationItem(MenuItem item) {
        binding.drawerLayout.closeDrawers();
        if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, Activity_Settings.class));
            return true;
        }
        // Every item except settings toggles the stat objects. The new state is saved, and it
        // either starts a load or clears the markers.
        item.setChecked(!item.isChecked());
        prefs.edit().putBoolean("statobjs_show_hide", item.isChecked()).apply();
        if (item.isChecked()) statModel.loadStatObjects(StatObjectsViewModel.GET_STAT_OBJECTS_ONLY_MAP_SELECTED);
        else showStatObjects(null);
        // false: NavigationView would otherwise mark the item checked again
        return false;
    }

    private void showStatObjects(StatObjectsViewModel.StatObjectsData data) {
        // The old markers are removed first, so repeated loads do not stack markers on top of each
        // other.
        map.getOverlays().removeAll(statMarkers.values());
        statMarkers.clear();
        // Data that arrives after the preference was turned off draws nothing.
        if (data != null && prefs.getBoolean("statobjs_show_hide", false))
            for (StatObjectsViewModel.StatObject object : data.getStatObjects()) {
                Marker marker = new Marker(map);
                marker.setPosition(new GeoPoint(object.getLatitude(), object.getLongitude()));
                marker.setTitle(object.getName());
                marker.setIcon(ContextCompat.getDrawable(this, R.drawable.stat_obj_default));
                statMarkers.put(object.getId(), marker);
                // Markers start with the default drawable; an icon is fetched only for a positive
                // icon id.
                if (object.getIconId() > 0) statModel.loadImageFromServer(object.getIconId(), object.getColor(), object.getId());
            }
        map.getOverlays().addAll(statMarkers.values());
        map.invalidate();
    }

    private List<String> chosenCodes() {
        String codes = prefs.getString("pref_current_devices", "");
        // The empty preference yields an empty list rather than [""]; Arrays.asList returns a
        // fixed-size list.
        return codes.isEmpty() ? new ArrayList<>() : Arrays.asList(codes.split(","));
    }

    private String currentCode() {
        List<String> codes = chosenCodes();
        // The first chosen code is the current device, or "" when none is chosen.
        return codes.isEmpty() ? "" : codes.get(0);
    }

    private void loadDevices(Runnable then) {
        new Thread(() -> {
            List<DeviceModel> list = DeviceModel.loadDevices(this);
            runOnUiThread(() -> {
                // On a failed load the old device list stays, and then is not run.
                if (list == null) {
                    CustomTools.ShowToast(this, getString(R.string.main_devices_error));
                    return;
                }
                devices = list;
                then.run();
            });
        }).start();
    }

    private void chooseDevices(TextView count) {
        loadDevices(() -> {
            List<String> chosen = chosenCodes();
            String[] names = new String[devices.size()];
            boolean[] checked = new boolean[names.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = devices.get(i).getName();
                // The checks start from the saved codes, and the dialog's listener keeps checked
                // in step with the user's taps.
                checked[i] = chosen.contains(devices.get(i).getCode());
            }
            dialog = new AlertDialog.Builder(this).setTitle(R.string.main_devices)
                    .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(R.string.main_ok, (d, which) -> {
                        // Codes are saved in device-list order, not tap order, so the current
                        // device is the first checked one in the list. For example, checking C and
                        // then A among A, B, C saves "A,C", and A becomes current.
                        List<String> codes = new ArrayList<>();
                        for (int i = 0; i < names.length; i++)
                            if (checked[i]) codes.add(devices.get(i).getCode());
                        prefs.edit().putString("pref_current_devices", TextUtils.join(",", codes)).apply();
                        // Updates the device count shown in the tracks sheet that opened this
                        // dialog.
                        count.setText(String.valueOf(codes.size()));
                        showDevicesAtCurrent();
                    }).show();
        });
    }

    /** Draws the chosen devices' markers and zones, and the current device's params in title_text; returns the current device. */
    private DeviceModel showDevices() {
        map.getOverlays().removeAll(deviceOverlays);
        deviceOverlays.clear();
        List<String> chosen = chosenCodes();
        DeviceModel current = null;
        for (int i = 0; i < devices.size(); i++) {
            DeviceModel device = devices.get(i);
            // Devices whose code is not chosen are skipped; the one whose code matches the first
            // chosen code becomes current.
            if (!chosen.contains(device.getCode())) continue;
            if (device.getCode().equals(chosen.get(0))) current = device;
            GeoPoint position = new GeoPoint(device.getLatitude(), device.getLongitude());
            // The zone is a circle with the stored radius in metres, defaulting to 0. It is added
            // before the marker, so the marker draws on top.
            if (prefs.getBoolean("zone_on_" + device.getCode(), false)) {
                Polygon zone = new Polygon(map);
                zone.setPoints(Polygon.pointsAsCircle(position, prefs.getFloat("zone_radius_" + device.getCode(), 0)));
                deviceOverlays.add(zone);
            }
            Marker marker = new Marker(map);
            marker.setPosition(position);
            marker.setTitle(device.getName());
            marker.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_device));
            // The list index is captured so that tapping the marker opens the zone dialog for this
            // device.
            int index = i;
            marker.setOnMarkerClickListener((m, mapView) -> {
                showZoneDialog(index);
                return true;
            });
            deviceOverlays.add(marker);
        }
        map.getOverlays().addAll(deviceOverlays);
        map.invalidate();
        showTitle(current);
        return current;
    }

    /** Shows the chosen devices and centres the map on the current one. */
    private void showDevicesAtCurrent() {
        DeviceModel current = showDevices();
        if (current != null) moveToMapPosition(null, current);
    }

    private void showTitle(DeviceModel device) {
        StringBuilder text = new StringBuilder();
        String params = prefs.getString("top_params", "");
        // The title stays empty when there is no current device or no top params.
        if (device != null && !params.isEmpty()) {
            Map<String, String> names = new HashMap<>();
            // Maps each parameter code to its display name.
            try (Cursor cursor = SQL_DataBaseWrapper.GetValues(SQL_DataBaseManager.getInstance().openDatabase(),
                    new String[]{"web_param_code", "web_param_name"}, "", "table_params_web")) {
                while (cursor.moveToNext()) names.put(cursor.getString(0), cursor.getString(1));
            }
            // A code missing from the table is shown as the code itself, followed by ": " and the
            // device's value for it.
            for (String code : params.split(","))
                text.append(names.containsKey(code) ? names.get(code) : code).append(": ").append(device.getParam(code)).append('\n');
        }
        binding.titleText.setText(text.toString().trim());
        // The font size defaults to 14 sp. The text colour is set only once a colour has been
        // chosen; otherwise the layout's colour stays.
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("font_size", 14));
        if (prefs.contains("color_view")) binding.titleText.setTextColor(prefs.getInt("color_view", Color.BLACK));
    }

    private void showSheet(View content) {
        sheet = new BottomSheetDialog(this);
        sheet.setContentView(content);
        sheet.show();
    }

    private void showTracksSheet() {
        TracksBottomDialogLayoutBinding sheetBinding = TracksBottomDialogLayoutBinding.inflate(getLayoutInflater());
        sheetBinding.trackerBottomCount.setText(String.valueOf(chosenCodes().size()));
        sheetBinding.trackerBottomLayout.setOnClickListener(v -> chooseDevices(sheetBinding.trackerBottomCount));
        // Today is shift 0 and yesterday is -1. The cache box decides whether an identical,
        // already loaded track is kept instead of reloaded.
        sheetBinding.todayLayout.setOnClickListener(v -> loadDay(0, sheetBinding.cacheCheck.isChecked()));
        sheetBinding.yestodayLayout.setOnClickListener(v -> loadDay(-1, sheetBinding.cacheCheck.isChecked()));
        sheetBinding.selectDayLayout.setOnClickListener(v -> {
            sheet.dismiss();
            showParamsDialog();
        });
        sheetBinding.trackClearBottomButton.setOnClickListener(v -> {
            sheet.dismiss();
            clearTrack();
        });
        showSheet(sheetBinding.getRoot());
    }

    private void loadDay(int shift, boolean cache) {
        sheet.dismiss();
        Calendar day = Calendar.getInstance();
        // The bounds cover the whole local day, from 00:00:00 to 23:59:59, for the current device.
        day.add(Calendar.DAY_OF_MONTH, shift);
        String date = dayFormat.format(day.getTime());
        loadTrack(new TrackPath.LoadParams(currentCode(), date + " 00:00:00", date + " 23:59:59", cache));
    }

    private void showParamsDialog() {
        View view = getLayoutInflater().inflate(R.layout.main_params_dialog, null);
        TextView date = view.findViewById(R.id.params_date_text);
        // The dialog opens with today's date.
        date.setText(dayFormat.format(new Date()));
        date.setOnClickListener(v -> {
            Calendar day = Calendar.getInstance();
            // DatePicker months start at 0, hence month + 1 in the text.
            new DatePickerDialog(this, (picker, year, month, dayOfMonth) ->
                    date.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth)),
                    day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
        });
        view.findViewById(R.id.params_ok_button).setOnClickListener(new ParamsDialogClickListener(this,
                view.findViewById(R.id.params_this_day), date, view.findViewById(R.id.params_cache_check), view.findViewById(R.id.params_to_now)));
        dialog = new AlertDialog.Builder(this).setView(view).show();
    }

    public void handleParamsDialogClick(RadioButton thisDay, TextView date, MaterialCheckBox cache, RadioButton toNow, View view) {
        String day = date.getText().toString();
        dialog.dismiss();
        // The end is either the end of the picked day or, when "to now" is checked, the current
        // time.
        loadTrack(new TrackPath.LoadParams(currentCode(), day + " 00:00:00",
                toNow.isChecked() ? timeFormat.format(new Date()) : day + " 23:59:59", cache.isChecked()));
    }

    /** Loads the track in background; with cache set, a track already loaded with the same params is kept. */
    private void loadTrack(TrackPath.LoadParams params) {
        TrackPath.LoadParams last = getLoadTraksParams();
        // A load is skipped only for the same device with identical bounds. A "to now" end changes
        // whenever the second changes, so it matches only within the same second.
        if (params.cache && last != null && last.code.equals(params.code) && last.from.equals(params.from) && last.to.equals(params.to))
            return;
        Logger.v(Tag, "Load track " + params.code + " " + params.from + " - " + params.to, false);
        new Thread(() -> {
            // The track loads on a worker thread, and the result is handled back on the UI thread;
            // a null track shows an error.
            TrackPath track = TrackPath.load(this, params);
            runOnUiThread(() -> {
                if (track == null) CustomTools.ShowToast(this, getString(R.string.main_track_error));
                else showTrack(track);
            });
        }).start();
    }

    private void showTrack(TrackPath track) {
        // Removes the previous track line and resets the cards before drawing the new track.
        clearTrack();
        trackPath = track;
        trackLine = new Polyline(map);
        List<GeoPoint> points = track.getGeoPoints();
        trackLine.setPoints(points);
        trackLine.getOutlinePaint().setColor(prefs.getInt("color_path", Color.BLUE));
        map.getOverlays().add(trackLine);
        map.invalidate();
        binding.trackCard.setVisibility(View.VISIBLE);
        // Centres on the first point when the track has one.
        if (!points.isEmpty()) moveToMapPosition(points.get(0), null);
    }

    private void clearTrack() {
        map.getOverlays().remove(trackLine);
        map.invalidate();
        trackPath = null;
        binding.trackCard.setVisibility(View.GONE);
        // Also hides the chart, since it describes the removed track.
        binding.chartLayout.setVisibility(View.GONE);
    }

    public TrackPath.LoadParams getLoadTraksParams() {
        // Used by loadTrack's cache check; returns null when no track is shown.
        return trackPath == null ? null : trackPath.getParams();
    }

    public TrackPath.TrackInfo getTrackParams() {
        return trackPath == null ? null : trackPath.getInfo();
    }

    /** Centres the map on the device when one with a code is given, else on the point. */
    public void moveToMapPosition(GeoPoint point, DeviceModel device) {
        // A device with an empty code falls back to the point.
        map.getController().setCenter(device != null && !device.getCode().isEmpty()
                ? new GeoPoint(device.getLatitude(), device.getLongitude()) : point);
    }

    /** Opens the zone dialog of the device at deviceIndex in the device list (its marker's tap). */
    void showZoneDialog(int deviceIndex) {
        String code = devices.get(deviceIndex).getCode();
        View view = getLayoutInflater().inflate(R.layout.main_zone_dialog, null);
        AppCompatEditText radius = view.findViewById(R.id.signal_radius_edit_text);
        MaterialAutoCompleteTextView units = view.findViewById(R.id.signal_radius_uom_view);
        MaterialSwitch zoneOn = view.findViewById(R.id.class_b_sign);
        String[] unitNames = getResources().getStringArray(R.array.main_zone_units);
        units.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, unitNames));
        // The unit box always starts at the first unit. The stored radius is in metres and is
        // shown as is.
        units.setText(unitNames[0], false);
        if (prefs.contains("zone_radius_" + code)) radius.setText(String.valueOf(prefs.getFloat("zone_radius_" + code, 0)));
        zoneOn.setChecked(prefs.getBoolean("zone_on_" + code, false));
        view.findViewById(R.id.zone_ok_button).setOnClickListener(new ZoneDialogClickListener(this, radius, deviceIndex, zoneOn, units, unitNames));
        dialog = new AlertDialog.Builder(this).setTitle(devices.get(deviceIndex).getName()).setView(view).show();
    }

    public void handleZoneDialogClick(AppCompatEditText radiusEdit, int deviceIndex, MaterialSwitch zoneOn, MaterialAutoCompleteTextView units, String[] unitNames, View view) {
        float radius;
        try {
            // A value that is not a number shows an error and leaves the dialog open.
            radius = Float.parseFloat(String.valueOf(radiusEdit.getText()));
        } catch (NumberFormatException e) {
            CustomTools.ShowToast(this, getString(R.string.main_zone_radius_error));
            return;
        }
        // The second unit multiplies by 1000, so 1.5 becomes 1500 metres.
        if (unitNames[1].contentEquals(units.getText())) radius *= 1000;
        String code = devices.get(deviceIndex).getCode();
        prefs.edit().putFloat("zone_radius_" + code, radius).putBoolean("zone_on_" + code, zoneOn.isChecked()).apply();
        dialog.dismiss();
        // Redraws markers and zones with the new values.
        showDevices();
    }

    private void toggleMeasuring() {
        // Measuring turns on when the drawing surface is hidden and off otherwise; the surface is
        // cleared in both cases.
        boolean on = binding.paintingSurface.getVisibility() != View.VISIBLE;
        binding.paintingSurface.setVisibility(on ? View.VISIBLE : View.GONE);
        binding.paintingSurface.setEnabled(on);
        binding.paintingSurface.clear();
        // Turning measuring off removes the last line and hides the distance card.
        if (!on) {
            map.getOverlays().remove(measureLine);
            map.invalidate();
            binding.speedCard.setVisibility(View.GONE);
        }
    }

    /** Turns the drawn pixels into GeoPoints through the corners, draws the line and shows its length. */
    @Override
    public void handleMapClick(CustomPaintingSurface surface, GeoPoint nw, GeoPoint ne, GeoPoint se, GeoPoint sw, BoundingBox boundingBox) {
        List<GeoPoint> points = new ArrayList<>();
        double distance = 0;
        for (PointF pixel : surface.getPoints()) {
            // Linear interpolation between the corners: latitude runs from north to south by
            // y/height, longitude from west to east by x/width. For example, north 60, south 59,
            // height 1000 and y 250 give 59.75.
            GeoPoint point = new GeoPoint(nw.getLatitude() + (sw.getLatitude() - nw.getLatitude()) * pixel.y / surface.getHeight(),
                    nw.getLongitude() + (ne.getLongitude() - nw.getLongitude()) * pixel.x / surface.getWidth());
            // Sums the segment lengths in metres between consecutive points.
            if (!points.isEmpty()) distance += points.get(points.size() - 1).distanceToAsDouble(point);
            points.add(point);
        }
        // Replaces the previous measuring line.
        map.getOverlays().remove(measureLine);
        measureLine = new Polyline(map);
        measureLine.setPoints(points);
        map.getOverlays().add(measureLine);
        map.invalidate();
        // Distances of 1000 m or more show in km, so 1500 m is passed as 1.5 to main_distance_km.
        binding.textDistance.setText(distance >= 1000 ? getString(R.string.main_distance_km, distance / 1000) : getString(R.string.main_distance_m, distance));
        binding.speedCard.setVisibility(View.VISIBLE);
        // Cleared so the next stroke starts fresh.
        surface.clear();
    }

    /** osmdroid's tile sources, then the user's ({z}/{x}/{y} URL templates). */
    private List<ITileSource> tileSources() {
        // Built anew on each call, so tiles added in TileListActivity appear here.
        List<ITileSource> sources = new ArrayList<>(TileSourceFactory.getTileSources());
        for (String[] tile : TileListActivity.getUserTiles(this))
            sources.add(new OnlineTileSourceBase(tile[0], 0, 19, 256, "", new String[]{tile[1]}) {
                @Override
                public String getTileURLString(long index) {
                    // For example, "{z}/{x}/{y}.png" at zoom 5, x 17 and y 9 gives "5/17/9.png".
                    return getBaseUrl().replace("{z}", String.valueOf(MapTileIndex.getZoom(index)))
                            .replace("{x}", String.valueOf(MapTileIndex.getX(index))).replace("{y}", String.valueOf(MapTileIndex.getY(index)));
                }
            });
        return sources;
    }

    private void showTileSheet() {
        TileSelectBottomDialogLayoutBinding sheetBinding = TileSelectBottomDialogLayoutBinding.inflate(getLayoutInflater());
        // Preselects the source the map shows now.
        TileAdapter adapter = new TileAdapter(tileSources(), map.getTileProvider().getTileSource().name());
        sheetBinding.tileSelectBottomRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sheetBinding.tileSelectBottomRecyclerView.setAdapter(adapter);
        sheetBinding.mapSetBottomButton.setOnClickListener(v -> {
            // Applies the adapter's selection and saves its name for the next start.
            ITileSource source = adapter.sources.get(adapter.selected);
            map.setTileSource(source);
            prefs.edit().putString("pref_map_tile", source.name()).apply();
            sheet.dismiss();
        });
        showSheet(sheetBinding.getRoot());
    }

    /** Rows of tile source names; a tapped row becomes the selected one. */
    private static class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<ITileSource> sources;
        /**
         * Index of the checked row; it stays 0 when the current name is not found.
         */
        int selected;

        TileAdapter(List<ITileSource> sources, String current) {
            this.sources = sources;
            // With duplicate names, the last match wins.
            for (int i = 0; i < sources.size(); i++)
                if (sources.get(i).name().equals(current)) selected = i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass is used because ViewHolder is abstract; the inflated row
            // itself is the CheckedTextView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_tile_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CheckedTextView row = (CheckedTextView) holder.itemView;
            row.setText(sources.get(position).name());
            row.setChecked(position == selected);
            row.setOnClickListener(v -> {
                // The position is read at tap time rather than captured when bound. The full
                // rebind then unchecks the previously selected row.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return sources.size();
        }
    }
}
