/*
 * Runs the track export end to end. A temporary CSV of points dated today feeds a local
 * MonitoringServer, Activity_Main loads today's track for device d1, and the intent from the
 * export button is replayed into ExportActivity. Once that activity finishes, exactly one xlsx
 * file must exist in the RttExport folder of external storage. Apache POI then reads it to check
 * the point rows, their numeric cells and the distance row.
 */
package com.app.rtt.trackstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.Activity_Main;
import com.app.rtt.viewer.R;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {
    /**
     * Set only inside the test, so tearDown checks for null in case the test failed before
     * starting it.
     */
    private server.MonitoringServer srv;

    @After
    public void tearDown() {
        if (srv != null) srv.stop();
    }

    /**
     * Polls up to 250 times, 20 ms apart, idling the main looper each time. Nothing is returned,
     * so a timeout shows up as a failing assertion further on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void exportButtonWritesTrackPointsToWorkbook() throws Exception {
        // Locale.US keeps the date digits ASCII, matching the yyyy-MM-dd form the timestamps are
        // built from.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Path points = Files.createTempFile("points", ".csv");
        // Sheet columns trace back to CSV fields: column 0 is the timestamp, 1 and 2 the fourth
        // and fifth fields, 3 and 4 the sixth and seventh. The second line gives 40 and 160 below.
        Files.writeString(points, "d1,Car," + today + " 10:00:00,55.75,37.61,10,150,90\n"
                + "d1,Car," + today + " 10:05:00,55.76,37.62,40,160,89\n"
                + "d2,Bus," + today + " 10:06:00,50.0,30.0,5,100,80\n");
        srv = server.MonitoringServer.start(0, points);
        var app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // pref_current_devices is d1 only, so Bus's d2 point must stay out of the sheet. The tree
        // Uri is expected to map to the RttExport folder checked later.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_monitoring_platform", "http://127.0.0.1:" + srv.getPort())
                .putString("pref_lgt_login", "user").putString("pref_lgt_passwd", "secret")
                .putString("pref_current_devices", "d1")
                .putString("app_folder_tree", "content://com.android.externalstorage.documents/tree/primary%3ARttExport")
                .commit();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // The layer sheet's today row starts the track load for the stored device.
        main.findViewById(R.id.layer_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.today_layout).performClick();
        // Track params are only set once the load has finished.
        await(() -> main.getTrackParams() != null);
        // The track info button opens the panel holding export_button; idling lays it out before
        // the click.
        main.findViewById(R.id.track_info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.export_button).performClick();

        // The started intent is used to build ExportActivity, so any extras set by Activity_Main
        // reach it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), intent.getComponent().getClassName());
        var activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        // The activity finishing marks the end of the export.
        await(activity::isFinishing);
        // The file name must be track_d1_ followed by 8 digits, an underscore, 6 digits and .xlsx.
        File[] files = new File(Environment.getExternalStorageDirectory(), "RttExport")
                .listFiles((dir, name) -> name.matches("track_d1_\\d{8}_\\d{6}\\.xlsx"));
        assertEquals(1, files.length);
        try (var in = new FileInputStream(files[0]); var workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Rows 1 and 2 hold d1's two points in time order; row 0 is not checked.
            Row first = sheet.getRow(1), second = sheet.getRow(2);
            assertEquals(today + " 10:00:00", first.getCell(0).getStringCellValue());
            assertEquals(55.75, first.getCell(1).getNumericCellValue(), 0);
            assertEquals(37.61, first.getCell(2).getNumericCellValue(), 0);
            assertEquals(today + " 10:05:00", second.getCell(0).getStringCellValue());
            assertEquals(40, second.getCell(3).getNumericCellValue(), 0);
            assertEquals(160, second.getCell(4).getNumericCellValue(), 0);
            // Row 3 directly follows the two d1 points, so d2 adds no row; its label must start
            // with "Distance" and its value match to 1e-9.
            assertTrue(sheet.getRow(3).getCell(0).getStringCellValue().startsWith("Distance"));
            assertEquals(1.2759191159602061, sheet.getRow(3).getCell(1).getNumericCellValue(), 1e-9);
        }
    }
}
