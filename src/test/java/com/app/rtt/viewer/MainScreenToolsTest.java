/*
 * Exercises Activity_Main's local tools without a monitoring server: zoom buttons, the drawer's
 * settings entry, the measuring surface and the map tile sheet. Each test builds a fresh activity
 * with start(). idle() advances the main looper by one second so animations and posted work
 * complete before checks. Tile choices are read back from the MapView's tile provider and from
 * pref_map_tile. A user tile row is inserted into table_user_tiles before start so that the sheet
 * lists it.
 */
package com.app.rtt.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.rtt.settings.Activity_Settings;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Activity_Main's map, zoom, settings entry, measuring and tile sheet (no server needed). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenToolsTest {
    private Activity_Main activity;
    private MapView map;

    private void start() {
        activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        map = (MapView) ((ViewGroup) activity.findViewById(R.id.viewer_mapview)).getChildAt(0);
    }

    private static void idle() {
        // Advancing the clock by one second lets zoom animations and delayed posts run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void zoomControlsZoomAndDrawerOpensSettings() {
        start();
        double zoom = map.getZoomLevelDouble();
        ViewGroup controls = activity.findViewById(R.id.zoomcontrols);
        // Child 1 zooms in and child 0 zooms out, each by exactly one level.
        controls.getChildAt(1).performClick();
        idle();
        assertEquals(zoom + 1, map.getZoomLevelDouble(), 1e-6);
        controls.getChildAt(0).performClick();
        idle();
        assertEquals(zoom, map.getZoomLevelDouble(), 1e-6);

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(Activity_Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Down time and event time are both "now" with meta state 0; one call sends one event to the
     * view.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void drawnPathGivesItsLength() {
        start();
        CustomPaintingSurface surface = activity.findViewById(R.id.paintingSurface);
        // The fab must show the painting surface before touches are sent to it.
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(View.VISIBLE, surface.getVisibility());
        // The stroke runs along the vertical middle, from x 0 through w/2 to x w, in three events.
        float w = surface.getWidth(), y = surface.getHeight() / 2f;
        assertTrue(w > 0);
        touch(surface, MotionEvent.ACTION_DOWN, 0, y);
        touch(surface, MotionEvent.ACTION_MOVE, w / 2, y);
        touch(surface, MotionEvent.ACTION_UP, w, y);
        // The bounding box is read right after the gesture, before idle() runs any posted work.
        BoundingBox box = map.getBoundingBox();
        idle();

        // Worked example: the line spans the full width, so its expected length is the distance
        // from the west edge to the east edge along the box's middle latitude; the text is read as
        // "<number> km".
        double lat = (box.getLatNorth() + box.getLatSouth()) / 2;
        double km = new GeoPoint(lat, box.getLonWest()).distanceToAsDouble(new GeoPoint(lat, box.getLonEast())) / 1000;
        String text = ((TextView) activity.findViewById(R.id.text_distance)).getText().toString();
        assertEquals(km, Double.parseDouble(text.replace(" km", "")), 0.01);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speed_card).getVisibility());
        // Three touch events give a polyline of three points, and the surface's own points are
        // cleared afterwards.
        assertEquals(3, map.getOverlays().stream().filter(o -> o instanceof Polyline).map(o -> (Polyline) o).findFirst().get().getActualPoints().size());
        assertTrue(surface.getPoints().isEmpty());
    }

    private Dialog openTileSheet() {
        activity.findViewById(R.id.btn_change_map).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * RecyclerView binds only rows near the screen, so the list is scrolled and idled before the
     * holder is looked up; the set button must close the sheet.
     */
    private void chooseTile(Dialog sheet, int position) {
        RecyclerView list = sheet.findViewById(R.id.tile_select_bottom_recycler_view);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        sheet.findViewById(R.id.map_set_bottom_button).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void tileSheetSetsChosenSourceAndMapStartsWithIt() {
        start();
        // Sheet position 2 is expected to match index 2 of TileSourceFactory's source list.
        String name = TileSourceFactory.getTileSources().get(2).name();
        chooseTile(openTileSheet(), 2);
        assertEquals(name, map.getTileProvider().getTileSource().name());
        assertEquals(name, PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_map_tile", ""));
        // A second start reads pref_map_tile, so the map must open with the same source.
        start();
        assertEquals(name, map.getTileProvider().getTileSource().name());
    }

    @Test
    public void userTileShowsInSheetAndUsesItsTemplate() {
        ContentValues tile = new ContentValues();
        tile.put("tile_name", "MyTiles");
        tile.put("tile_url", "https://t.example/{z}/{x}/{y}.png");
        SQL_DataBaseManager.getInstance().openDatabase().insert("table_user_tiles", null, tile);
        start();
        Dialog sheet = openTileSheet();
        RecyclerView list = sheet.findViewById(R.id.tile_select_bottom_recycler_view);
        // The user tile follows all built-in sources, so the one inserted row sits at index size()
        // and the count is size() + 1.
        int last = TileSourceFactory.getTileSources().size();
        assertEquals(last + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(last);
        idle();
        assertEquals("MyTiles", ((TextView) list.findViewHolderForAdapterPosition(last).itemView).getText().toString());
        chooseTile(sheet, last);
        ITileSource source = map.getTileProvider().getTileSource();
        assertEquals("MyTiles", source.name());
        // The {z}/{x}/{y} template is filled from getTileIndex(3, 4, 5), giving the path
        // 3/4/5.png.
        assertEquals("https://t.example/3/4/5.png", ((OnlineTileSourceBase) source).getTileURLString(MapTileIndex.getTileIndex(3, 4, 5)));
    }
}
