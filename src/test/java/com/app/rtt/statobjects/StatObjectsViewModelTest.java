/*
 * Exercises StatObjectsViewModel, obtained through a ViewModelProvider on a started Activity_Main,
 * with the monitoring platform preference pointed at a local MonitoringServer. Static helpers of
 * the view model seed the objects table or the png icon cache directly. View model calls are
 * awaited by polling their LiveData until it holds a different object. The tests cover loading
 * into LiveData and the local table, malformed and empty answers, an add, edit and delete round
 * trip, and per-colour icon lookup.
 */
package com.app.rtt.statobjects;

import static com.app.rtt.statobjects.StatObjectsViewModel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.statobjects.StatObjectsViewModel.StatObject;
import com.app.rtt.statobjects.StatObjectsViewModel.StatObjectsData;
import com.app.rtt.viewer.Activity_Main;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/** StatObjectsViewModel, as Activity_Main gets it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatObjectsViewModelTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown, so no test sees another's
     * server.
     */
    private server.MonitoringServer srv;
    private StatObjectsViewModel vm;
    private Context context;

    @Before
    public void setUp() {
        // Port 0 lets the server take a free port; getPort() then supplies the port the platform
        // URL is built from.
        srv = server.MonitoringServer.start(0, Paths.get("stubs/server/points.csv"));
        context = RuntimeEnvironment.getApplication();
        // Must be committed before the activity is built, so the view model uses this URL and
        // login from its first request.
        platform("http://127.0.0.1:" + srv.getPort());
        // the factory singleton would keep an earlier test's Application
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // The started Activity_Main is the ViewModelStoreOwner; the view model is created through
        // the factory that was reset on the line above.
        vm = new ViewModelProvider(Robolectric.buildActivity(Activity_Main.class).setup().get()).get(StatObjectsViewModel.class);
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /**
     * URL, login and password are written together with commit(), so they are in place before the
     * caller's next request.
     */
    private void platform(String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_monitoring_platform", url)
                .putString("pref_lgt_login", "user").putString("pref_lgt_passwd", "pw").commit();
    }

    /**
     * The wait compares by reference. It ends once the LiveData holds a different object than
     * before the call, even an equal one, and gives up after 250 × 20 ms. The value held at that
     * point is returned, which is still the old one on timeout.
     */
    private static <T> T await(MutableLiveData<T> data, Runnable call) throws InterruptedException {
        T before = data.getValue();
        call.run();
        for (int i = 0; i < 250 && data.getValue() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    /**
     * getAll is passed straight to loadStatObjects; the tests use GET_STAT_OBJECTS_ALL and
     * GET_STAT_OBJECTS_ONLY_MAP_SELECTED.
     */
    private StatObjectsData load(int getAll) throws InterruptedException {
        return await(vm.getStatObjectsLiveData(), () -> vm.loadStatObjects(getAll));
    }

    /**
     * Builds an object at fixed coordinates 55.75, 37.61; tuse fills both the second and fourth
     * constructor arguments, and two strings are derived from the name, e.g. "Depot" gives
     * "c-Depot" and "i-Depot".
     */
    private static StatObject object(String name, int tuse, int icon, String color) {
        StatObject o = new StatObject(name, tuse, "c-" + name, tuse, "i-" + name, 55.75, 37.61, "");
        o.setIconId(icon);
        o.setColor(color);
        return o;
    }

    /**
     * Reads "result" from the answer's first array element, e.g. a body starting with
     * [{"result":1000} gives 1000.
     */
    private static int result(String answer) throws Exception {
        return new JSONArray(answer).getJSONObject(0).getInt("result");
    }

    @Test
    public void loadFillsTableAndLiveData() throws Exception {
        // The name holds both double quotes and an apostrophe; it must come back unchanged both in
        // LiveData and in the table.
        saveStatObjects(context, object("Shop \"O'Neil\"", 1, 12, COLOR_BLUE), false);
        saveStatObjects(context, object("Depot", 2, 0, COLOR_BLACK), false);
        saveStatObjects(context, object("Zone", 3, 7, COLOR_GREEN), false);

        var data = load(GET_STAT_OBJECTS_ALL);
        // 1000 is the result code every accepted answer in these tests carries.
        assertEquals(1000, data.getResult());
        assertEquals(3, data.getObjectCount());
        // Objects come back in save order: index 0 is Shop and index 2 is Zone.
        StatObject shop = data.getStatObjects().get(0);
        assertEquals("Shop \"O'Neil\"", shop.getName());
        assertEquals(12, shop.getIconId());
        assertEquals(COLOR_BLUE, shop.getColor());
        assertEquals(COLOR_GREEN, data.getStatObjects().get(2).getColor());
        // try-with-resources closes the cursor; rows are read in _id order, so the first row is
        // the first object saved.
        try (Cursor c = SQL_DataBaseManager.getInstance().openDatabase()
                .rawQuery("SELECT stat_name, stat_pic FROM table_stat_objects ORDER BY _id", null)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("Shop \"O'Neil\"", c.getString(0));
            // The stored picture path ends with Shop's colour folder and its icon id 12 from
            // setIconId.
            assertTrue(c.getString(1).endsWith("/ik-blue/12.png"));
        }

        // getall=0: only tuse 1 or 2
        assertEquals(2, load(GET_STAT_OBJECTS_ONLY_MAP_SELECTED).getStatObjects().size());
    }

    @Test
    public void badAnswerGivesMinusOneAndNullImageStillLoads() throws Exception {
        // A one-element array lets the handler lambda read a body the test swaps between loads,
        // since a captured local must stay effectively final.
        String[] body = {"oops"};
        // Binds to loopback on a free port with the default backlog.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", ex -> {
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            // HttpServer treats -1 as "no body" and 0 as chunked, so an empty answer sends -1
            // rather than its length of 0.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        bad.start();
        try {
            platform("http://127.0.0.1:" + bad.getAddress().getPort());
            // Both a non-JSON body and an empty body must give result -1, a count of 0 and an
            // empty list.
            for (String answer : new String[]{"oops", ""}) {
                body[0] = answer;
                var data = load(GET_STAT_OBJECTS_ALL);
                assertEquals(-1, data.getResult());
                assertEquals(0, data.getObjectCount());
                assertTrue(data.getStatObjects().isEmpty());
            }
            // The answer is a result object, a count object and an object array; the object's
            // image is null, and the load must still succeed.
            body[0] = "[{\"result\":1000},{\"n\":1},[{\"id\":4,\"name\":\"Well\",\"image\":null}]]";
            var data = load(GET_STAT_OBJECTS_ALL);
            assertEquals(1000, data.getResult());
            assertEquals("Well", data.getStatObjects().get(0).getName());
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            bad.stop(0);
        }
    }

    @Test
    public void addEditDeleteRoundTrip() throws Exception {
        StatObject o = object("Gate", 1, 3, COLOR_RED);
        // saveObject(o, false) adds the object; the answer's second element carries the new id,
        // which is copied into o so the later edit and delete target it.
        JSONArray added = new JSONArray(await(vm.getSaveResultData(), () -> vm.saveObject(o, false)));
        assertEquals(1000, added.getJSONObject(0).getInt("result"));
        o.setId(added.getJSONObject(1).getLong("id"));

        o.setName("Gate 2");
        o.setLatitude(55.8);
        // saveObject(o, true) edits the object with the id set above.
        assertEquals(1000, result(await(vm.getSaveResultData(), () -> vm.saveObject(o, true))));
        StatObject loaded = load(GET_STAT_OBJECTS_ALL).getStatObjects().get(0);
        assertEquals("Gate 2", loaded.getName());
        assertEquals(55.8, loaded.getLatitude(), 1e-9);
        // The colour survives the edit, although only the name and latitude changed.
        assertEquals(COLOR_RED, loaded.getColor());

        // After the delete the next load must return no objects.
        assertEquals(1000, result(await(vm.getDeleteResultData(), () -> vm.deleteStatObject(o))));
        assertTrue(load(GET_STAT_OBJECTS_ALL).getStatObjects().isEmpty());
        // the id is gone: a second delete and an edit are refused
        assertTrue(result(await(vm.getDeleteResultData(), () -> vm.deleteStatObject(o))) != 1000);
        assertTrue(result(await(vm.getSaveResultData(), () -> vm.saveObject(o, true))) != 1000);
    }

    @Test
    public void iconCacheSavesAndFindsPngPerColor() throws Exception {
        // Before anything is saved, the lookup returns null for this name.
        assertNull(getImageFromPng(context, "5.png"));
        // saveImageToPng returns the path of the file it wrote; the lookup must return a non-empty
        // file at that same absolute path.
        String path = saveImageToPng(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "5.png");
        File file = getImageFromPng(context, "5.png");
        assertEquals(path, file.getAbsolutePath());
        assertTrue(file.length() > 0);

        // each colour of an index has its own cached icon
        String red = saveImageToPng(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), COLOR_RED + "_5.png");
        // Colour-prefixed names such as COLOR_BLUE + "_5.png" keep one cached file per colour for
        // icon index 5.
        String blue = saveImageToPng(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), COLOR_BLUE + "_5.png");
        // With both colour files cached, each request resolves to the file saved under its own
        // colour; the .file field of the LiveData value holds it.
        assertEquals(blue, await(vm.getImageFileFromServer(), () -> vm.loadImageFromServer(5, COLOR_BLUE, 2)).file.getAbsolutePath());
        assertEquals(red, await(vm.getImageFileFromServer(), () -> vm.loadImageFromServer(5, COLOR_RED, 1)).file.getAbsolutePath());
    }
}
