package com.app.rtt.viewer;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import server.MonitoringServer;

/**
 * The host's start: the server stand-in on this machine, then Activity_Main as Android starts it;
 * saves a picture of the main screen to target/main_screen.png.
 * README: mvn test -Dtest=ProgramStartTest [-Dport=8090]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStartTest {
    @Test
    public void startsMainScreen() throws Exception {
        MonitoringServer server = MonitoringServer.start(Integer.getInteger("port", 0), Paths.get("stubs/server/points.csv"));
        try {
            PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_monitoring_platform", "http://127.0.0.1:" + server.getPort()).commit();
            Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
            View root = activity.findViewById(R.id.drawer_layout).getRootView();
            ViewGroup mapFrame = activity.findViewById(R.id.viewer_mapview);
            assertTrue(mapFrame.getChildAt(0) instanceof MapView);
            assertTrue(activity.findViewById(R.id.paintingSurface) instanceof CustomPaintingSurface);

            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main_screen.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen saved to " + png);
        } finally {
            server.stop();
        }
    }
}
