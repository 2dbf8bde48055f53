package com.app.rtt.trackstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.TrackPath;
import com.google.gson.Gson;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {
    private server.MonitoringServer srv;

    @After
    public void tearDown() {
        if (srv != null) srv.stop();
    }

    @Test
    public void exportWritesTrackPointsToWorkbook() throws Exception {
        Path points = Files.createTempFile("points", ".csv");
        Files.writeString(points, "d1,Car,2024-05-01 10:00:00,55.75,37.61,10,150,90\n"
                + "d1,Car,2024-05-01 10:05:00,55.76,37.62,40,160,89\n"
                + "d2,Bus,2024-05-01 10:06:00,50.0,30.0,5,100,80\n"
                + "d1,Car,2024-05-02 09:00:00,55.8,37.7,20,170,88\n");
        srv = server.MonitoringServer.start(0, points);
        var app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_monitoring_platform", "http://127.0.0.1:" + srv.getPort())
                .putString("pref_lgt_login", "user").putString("pref_lgt_passwd", "secret")
                .putString("app_folder_tree", "content://com.android.externalstorage.documents/tree/primary%3ARttExport")
                .putString("pref_app_folder", new File(Environment.getExternalStorageDirectory(), "RttExport").getPath())
                .commit();
        var params = new TrackPath.LoadParams("d1", "2024-05-01 00:00:00", "2024-05-01 23:59:59", false);
        Intent intent = new Intent(app, ExportActivity.class).putExtra("code", "d1")
                .putExtra("params", new Gson().toJson(params));
        var activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] files = new File(Environment.getExternalStorageDirectory(), "RttExport")
                .listFiles((dir, name) -> name.matches("track_d1_\\d{8}_\\d{6}\\.xlsx"));
        assertEquals(1, files.length);
        try (var in = new FileInputStream(files[0]); var workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            Row first = sheet.getRow(1), second = sheet.getRow(2);
            assertEquals("2024-05-01 10:00:00", first.getCell(0).getStringCellValue());
            assertEquals(55.75, first.getCell(1).getNumericCellValue(), 0);
            assertEquals(37.61, first.getCell(2).getNumericCellValue(), 0);
            assertEquals("2024-05-01 10:05:00", second.getCell(0).getStringCellValue());
            assertEquals(40, second.getCell(3).getNumericCellValue(), 0);
            assertEquals(160, second.getCell(4).getNumericCellValue(), 0);
            assertTrue(sheet.getRow(3).getCell(0).getStringCellValue().startsWith("Distance"));
            assertEquals(1.2759191159602061, sheet.getRow(3).getCell(1).getNumericCellValue(), 1e-9);
        }
    }
}
