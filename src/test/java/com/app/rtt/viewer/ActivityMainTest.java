/*
 * Drives Activity_Main against a local MonitoringServer fed from a temporary CSV. It holds two
 * dev1 points from yesterday, four dev1 points from today (one at 0,0 with zero values) and one
 * dev2 point from today. setUp commits the platform URL and login; start() stores the chosen
 * devices, builds the activity and takes the MapView out of its container. Tests act through the
 * layer sheet, dialogs and the navigation menu, await results by polling with the main looper
 * idled, and check overlays, map centre, preferences, toasts and getTrackParams.
 */
package com.app.rtt.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.statobjects.StatObjectsViewModel;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Activity_Main's devices, track loads, track panel, zone dialog and stat objects against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * The points file lives in a per-test folder that JUnit removes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private server.MonitoringServer srv;
    private SharedPreferences prefs;
    /**
     * Both dates are built in setUp from the local calendar in yyyy-MM-dd, so the CSV always
     * straddles midnight relative to the test run.
     */
    private String today, yesterday;
    private Activity_Main activity;
    private MapView map;

    @Before
    public void setUp() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        today = format.format(day.getTime());
        // Calendar.add rolls month and year, so yesterday is right on the first of a month too.
        day.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = format.format(day.getTime());
        Path points = tmp.newFile("points.csv").toPath();
        // The 0,0 point at 00:00:02 is left out of the expected distance and view count in
        // todayLoadFillsTrackInfo: three of today's four dev1 points are viewed.
        Files.write(points, Arrays.asList(
                "dev1,Car," + yesterday + " 12:00:00,54.0,36.0,5,50,80",
                "dev1,Car," + yesterday + " 12:30:00,54.1,36.0,6,60,80",
                "dev1,Car," + today + " 00:00:01,55.0,37.0,10,100,90",
                "dev1,Car," + today + " 00:00:02,0,0,0,0,90",
                "dev1,Car," + today + " 00:00:03,55.0,37.1,30,150,90",
                "dev1,Car," + today + " 00:00:04,55.1,37.1,20,120,90",
                "dev2,Bus," + today + " 00:00:05,54.5,36.5,0,10,50"));
        // Port 0 lets the server take a free port, which getPort() then reports.
        srv = server.MonitoringServer.start(0, points);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("pref_monitoring_platform", "http://127.0.0.1:" + srv.getPort())
                .putString("pref_lgt_login", "user").putString("pref_lgt_passwd", "pw").commit();
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /**
     * Devices are committed before the activity is built, so setup already reads them; the MapView
     * is the first child of viewer_mapview.
     */
    private void start(String devices) {
        prefs.edit().putString("pref_current_devices", devices).commit();
        activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        map = (MapView) ((ViewGroup) activity.findViewById(R.id.viewer_mapview)).getChildAt(0);
    }

    /**
     * Waits up to 250 × 20 ms and returns the final state, so callers can assert the wait
     * succeeded.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * Returns the overlays of one type in the map's overlay order.
     */
    private <T extends Overlay> List<T> overlays(Class<T> type) {
        return map.getOverlays().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /**
     * Opens the layer sheet, clicks one row and idles; the sheet is returned so its own views can
     * be checked afterwards.
     */
    private Dialog clickSheetRow(int rowId) {
        activity.findViewById(R.id.layer_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void choosingDeviceStoresItAndShowsItsMarker() throws Exception {
        // "devname,speed" chooses the two title lines expected at the end: "Device name: Car" and
        // "Speed: 20".
        prefs.edit().putString("top_params", "devname,speed").commit();
        start("");
        Dialog sheet = clickSheetRow(R.id.tracker_bottom_layout);
        // The device chooser appears only after the device list is fetched, so the wait is for the
        // latest dialog to become an AlertDialog.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("Car", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Picking Car and pressing OK stores its id dev1.
        assertEquals("dev1", prefs.getString("pref_current_devices", ""));
        assertEquals("1", ((TextView) sheet.findViewById(R.id.tracker_bottom_count)).getText().toString());
        List<Marker> markers = overlays(Marker.class);
        assertEquals(1, markers.size());
        // The single marker sits at dev1's latest point (00:00:04, 55.1, 37.1), and the map
        // centres on it.
        assertEquals(new GeoPoint(55.1, 37.1), markers.get(0).getPosition());
        assertEquals(55.1, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(37.1, map.getMapCenter().getLongitude(), 1e-3);
        // Speed 20 is the sixth field of that latest point.
        assertEquals("Device name: Car\nSpeed: 20", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void todayLoadFillsTrackInfo() throws Exception {
        start("dev1");
        // The startup load places the device marker; waiting for it keeps it apart from the today
        // load below.
        assertTrue(await(() -> !overlays(Marker.class).isEmpty()));
        assertEquals(55.1, map.getMapCenter().getLatitude(), 1e-3);
        clickSheetRow(R.id.today_layout);
        assertTrue(await(() -> activity.getTrackParams() != null));
        // A today load covers the whole day, 00:00:00 through 23:59:59.
        assertEquals(today + " 00:00:00", activity.getLoadTraksParams().from);
        assertEquals(today + " 23:59:59", activity.getLoadTraksParams().to);
        TrackPath.TrackInfo info = activity.getTrackParams();
        // Worked example: the expected km sums the legs (55.0,37.0)→(55.0,37.1) and
        // (55.0,37.1)→(55.1,37.1), skipping the 0,0 point; the track value must match within 0.05
        // km.
        double km = (new GeoPoint(55.0, 37.0).distanceToAsDouble(new GeoPoint(55.0, 37.1))
                + new GeoPoint(55.0, 37.1).distanceToAsDouble(new GeoPoint(55.1, 37.1))) / 1000;
        assertEquals(km, info.getAllDistance(), 0.05);
        // Max 30 comes from 00:00:03 and min 10 from 00:00:01; the zero speed of the 0,0 point is
        // not taken as the minimum.
        assertEquals(30, info.getMaxSpeed(), 0);
        assertEquals(10, info.getMinSpeed(), 0);
        // Point strings are "lat,lon" as written in the CSV.
        assertEquals("55.0,37.1", info.getMaxSpeedPoint());
        assertEquals("55.0,37.0", info.getMinAltPoint());
        assertEquals(3, info.getViewPoint());
        assertEquals(4, info.getAllPoint());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.track_card).getVisibility());
        // After a track load the map recentres on the track's first point, 55.0, 37.0.
        assertEquals(55.0, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(37.0, map.getMapCenter().getLongitude(), 1e-3);
    }

    @Test
    public void unreachableServerKeepsDeviceChoice() throws Exception {
        // Stopping the server first makes both the startup request and the device list request
        // fail, which gives the two toasts awaited below.
        srv.stop();
        start("dev1");
        Dialog sheet = clickSheetRow(R.id.tracker_bottom_layout);
        assertTrue(await(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(activity.getString(R.string.main_devices_error), ShadowToast.getTextOfLatestToast());
        // The sheet is still the latest dialog, so no device chooser was opened and the stored
        // device is kept.
        assertEquals(sheet, ShadowDialog.getLatestDialog());
        assertEquals("dev1", prefs.getString("pref_current_devices", ""));
    }

    @Test
    public void paramsDialogOkLoadsChosenPeriod() throws Exception {
        start("dev1");
        clickSheetRow(R.id.select_day_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.params_date_text)).setText(yesterday);
        ((CompoundButton) dialog.findViewById(R.id.params_to_now)).setChecked(true);
        // Yesterday's date with "to now" checked must close the dialog and load from yesterday's
        // start to the present.
        dialog.findViewById(R.id.params_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(await(() -> activity.getTrackParams() != null));
        assertEquals(yesterday + " 00:00:00", activity.getLoadTraksParams().from);
        assertTrue(activity.getLoadTraksParams().to.startsWith(today));
        // 6 = dev1's two points from yesterday plus its four from today; dev2's point is not
        // counted.
        assertEquals(6, activity.getTrackParams().getAllPoint());
    }

    @Test
    public void trackPanelButtonMovesMapCentre() throws Exception {
        start("dev1");
        clickSheetRow(R.id.today_layout);
        assertTrue(await(() -> activity.getTrackParams() != null));
        activity.findViewById(R.id.track_info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Worked example: the seventh fields of today's points are 100, 0, 150 and 120, so the
        // largest, 150, puts the centre at 55.0, 37.1.
        activity.findViewById(R.id.max_alt_button).performClick();
        assertEquals(55.0, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(37.1, map.getMapCenter().getLongitude(), 1e-3);
    }

    @Test
    public void zoneDialogRefusesEmptyRadiusAndStoresMetres() throws Exception {
        start("dev1");
        assertTrue(await(() -> !overlays(Marker.class).isEmpty()));
        // Opened directly rather than through a menu, once the device marker exists.
        activity.showZoneDialog(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the radius empty, OK must leave the dialog open and show the radius error toast.
        dialog.findViewById(R.id.zone_ok_button).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.main_zone_radius_error), ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.signal_radius_edit_text)).setText("2");
        ((AutoCompleteTextView) dialog.findViewById(R.id.signal_radius_uom_view)).setText("kilometres", false);
        ((CompoundButton) dialog.findViewById(R.id.class_b_sign)).setChecked(true);
        // 2 kilometres must be stored as 2000f metres under zone_radius_dev1, and zone_on_dev1
        // set, both keyed by the device id.
        dialog.findViewById(R.id.zone_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2000f, prefs.getFloat("zone_radius_dev1", 0), 0);
        assertTrue(prefs.getBoolean("zone_on_dev1", false));
        Polygon zone = overlays(Polygon.class).get(0);
        // The zone polygon's first point lies about 2000 m from dev1's marker at 55.1, 37.1,
        // within 20 m.
        assertEquals(2000, zone.getActualPoints().get(0).distanceToAsDouble(new GeoPoint(55.1, 37.1)), 20);
    }

    @Test
    public void statObjectsToggledOnShowAsMarkers() throws Exception {
        // AndroidViewModelFactory keeps an earlier test's Application (and its prefs) in a static field
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Saved before the activity is built, so the object is in the table when the menu toggle
        // loads it.
        StatObjectsViewModel.saveStatObjects(RuntimeEnvironment.getApplication(),
                new StatObjectsViewModel.StatObject("Shop", 1, "s1", 1, "", 55.5, 37.5, ""), false);
        start("");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_stat_objects, 0);
        assertTrue(prefs.getBoolean("statobjs_show_hide", false));
        assertTrue(await(() -> !overlays(Marker.class).isEmpty()));
        assertEquals("Shop", overlays(Marker.class).get(0).getTitle());
        assertEquals(new GeoPoint(55.5, 37.5), overlays(Marker.class).get(0).getPosition());

        // The second toggle clears the preference and removes the markers. start("") means no
        // device marker exists, so the list must be empty.
        nav.getMenu().performIdentifierAction(R.id.nav_stat_objects, 0);
        assertFalse(prefs.getBoolean("statobjs_show_hide", true));
        assertTrue(overlays(Marker.class).isEmpty());
    }
}
