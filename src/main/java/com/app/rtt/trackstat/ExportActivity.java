/*
 * Exports one device track to a spreadsheet in the background and closes itself with a toast.
 * onCreate shows a progress bar, then a worker thread decodes the "params" JSON, loads the track
 * for the "code" extra over the params' from and to with the cache off, and passes it to write.
 * The resulting text goes back to the UI thread, which shows it and finishes. write builds the
 * workbook row by row through addRow.
 */
package com.app.rtt.trackstat;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.app.rtt.viewer.Commons;
import com.app.rtt.viewer.R;
import com.app.rtt.viewer.TrackPath;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Loads the track of the "code" and "params" extras again and writes it as an .xlsx workbook into the app folder. */
public class ExportActivity extends AppCompatActivity {
    private static final String Tag = "ExportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        String code = getIntent().getStringExtra("code");
        String paramsJson = getIntent().getStringExtra("params");
        new Thread(() -> {
            String message;
            try {
                var params = new Gson().fromJson(paramsJson, TrackPath.LoadParams.class);
                // Only from and to come from the JSON; the device code comes from the extra.
                var track = TrackPath.load(this, new TrackPath.LoadParams(code, params.from, params.to, false));
                // A null track and any exception both end in the same error message; the exception
                // is also logged.
                message = track == null ? getString(R.string.export_track_error)
                        : getString(R.string.export_track_done, write(code, track).getName());
            } catch (Exception e) {
                Logger.e(Tag, "Export error", e, false);
                message = getString(R.string.export_track_error);
            }
            // Copied into a variable assigned only once, because the lambda can capture only
            // effectively final locals and message is assigned in several branches.
            String text = message;
            runOnUiThread(() -> {
                CustomTools.ShowToast(this, text);
                finish();
            });
        }).start();
    }

    private File write(String code, TrackPath track) throws Exception {
        File dir = new File(Commons.getAppFolder(this));
        dir.mkdirs();
        // The name holds the code and the local time as yyyyMMdd_HHmmss, with Locale.US keeping
        // the digits ASCII. Two exports of the same code within the same second write the same
        // file.
        File file = new File(dir, "track_" + code + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".xlsx");
        // Both workbook and stream are closed after writing, the stream first.
        try (var workbook = new XSSFWorkbook(); var out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Track");
            // A header row, then one row per point, then summary rows that hold a value and, for
            // extremes, the point where it occurs.
            addRow(sheet, "Time", "Latitude", "Longitude", "Speed, km/h", "Altitude, m");
            for (TrackPath.Point point : track.getPoints())
                addRow(sheet, point.time, point.lat, point.lon, point.speed, point.altitude);
            var info = track.getInfo();
            addRow(sheet, "Distance, km", info.getAllDistance());
            addRow(sheet, "Max speed", info.getMaxSpeed(), info.getMaxSpeedPoint());
            addRow(sheet, "Min speed", info.getMinSpeed(), info.getMinSpeedPoint());
            addRow(sheet, "Avg speed", info.getAvgSpeed());
            addRow(sheet, "Max altitude", info.getMaxAlt(), info.getMaxAltPoint());
            addRow(sheet, "Min altitude", info.getMinAlt(), info.getMinAltPoint());
            addRow(sheet, "Avg altitude", info.getAvgAlt());
            addRow(sheet, "Points shown", info.getViewPoint());
            addRow(sheet, "Points received", info.getAllPoint());
            workbook.write(out);
        }
        Logger.v(Tag, "Track written to " + file.getAbsolutePath(), false);
        return file;
    }

    private static void addRow(Sheet sheet, Object... values) {
        // Appends after the last row. Rows are created one after another from 0 with no gaps, so
        // the physical row count equals the next index.
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        for (int i = 0; i < values.length; i++) {
            // Numbers become numeric cells as doubles. Anything else, null included, becomes text
            // through String.valueOf, so a null shows as "null".
            if (values[i] instanceof Number) row.createCell(i).setCellValue(((Number) values[i]).doubleValue());
            else row.createCell(i).setCellValue(String.valueOf(values[i]));
        }
    }
}
