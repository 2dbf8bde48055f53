/*
 * Loads, deletes and saves stat objects through HTTPS POST requests to one server endpoint, and
 * caches their icon bitmaps as PNG files in internal storage. Each public action starts a new
 * thread for its blocking work and posts the outcome to its own LiveData, which callers observe:
 * loads go to statObjectsLiveData, deletes to deleteResultData or deleteResultsData, saves to
 * saveResultData, and icon downloads to imageFileFromServer. Loading rebuilds table
 * table_stat_objects from the server's JSON array and derives an icon index and color from each
 * object's image path. The static request helpers read the login and password from default shared
 * preferences and send the password's MD5 hash on every request.
 */
package com.app.rtt.statobjects;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatObjectsViewModel extends AndroidViewModel {
    private static final String Tag = "StatObjectsViewModel";


    /**
     * Values for StatObject.type; a new StatObject starts with STAT_OBJECT_SHOW_ALWAYS.
     */
    public static final int STAT_OBJECT_SHOW_ALWAYS = 1;
    public static final int STAT_OBJECT_SHOW_FOR_TRACKER = 2;
    public static final int STAT_OBJECT_SHOW_FOR_OPERATOR = 3;

    /**
     * Values for StatObject.tuse, sent as the "tuse" parameter; they reuse 1, 2 and 3 from the
     * type constants, so both kinds of value share one numeric range.
     */
    public static final int USE_TYPE_ALL = STAT_OBJECT_SHOW_ALWAYS;
    public static final int USE_TYPE_MAP = STAT_OBJECT_SHOW_FOR_TRACKER;
    public static final int USE_TYPE_GEOZONE = STAT_OBJECT_SHOW_FOR_OPERATOR;

    /**
     * Values for the getAll argument of loadStatObjects, forwarded as the "getall" request
     * parameter.
     */
    public static final int GET_STAT_OBJECTS_ONLY_MAP_SELECTED = 0;
    public static final int GET_STAT_OBJECTS_ALL = 1;

    /**
     * The color names are matched as substrings of an object's image path when loading, and they
     * form part of both the cached icon file name and the icon download path.
     */
    public static final String COLOR_BLACK = "black";

    public static final String COLOR_RED = "red";

    public static final String COLOR_BLUE = "blue";

    public static final String COLOR_GREEN = "green";

    /**
     * Receives exactly one StatObjectsData per loadStatObjects call, posted from the worker
     * thread.
     */
    private MutableLiveData<StatObjectsData> statObjectsLiveData = new MutableLiveData<>();

    public StatObjectsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<StatObjectsData> getStatObjectsLiveData() {
        return statObjectsLiveData;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the request, parsing and table rebuild on a new thread; result stays -1 for an empty
     * response or bad JSON and otherwise holds the server's status value, and the posted list is
     * empty unless that status is 1000.
     */
    public void loadStatObjects(int getAll) {
        Thread thread = new Thread(() -> {
            int result = -1;
            int numberOfObjects = 0;
            List<StatObject> statObjects = new ArrayList<>();
            String serverResponse = getStatObjects(getApplication().getApplicationContext(), getAll);
            if ((serverResponse != null) && (!serverResponse.isEmpty())) {
                Logger.v(Tag, "Request from server is: " + serverResponse, false);
                // The table is dropped and recreated before the response is parsed, so a malformed
                // response or a status other than 1000 leaves an empty table rather than the
                // previous rows.
                SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS table_stat_objects");
                SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS table_stat_objects( _id integer primary key autoincrement, stat_id text not null, stat_type tinyint not null, stat_code text not null, stat_name text not null, stat_pic text not null, stat_lat text not null, stat_lon text not null);");
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(serverResponse);
                    // Expected layout is a JSON array whose element 0 holds "result", element 1
                    // holds "n" and element 2 holds the object array; elements 1 and 2 are read
                    // only when result is 1000.
                    JSONObject statusJsonObject = jsonArray.getJSONObject(0);
                    result = statusJsonObject.getInt("result");
                    if (result == 1000) {
                        JSONObject jsonObject = jsonArray.getJSONObject(1);
                        // A null "n" counts as zero; this count is taken from the server as is and
                        // is not checked against the number of parsed objects.
                        if (jsonObject.isNull("n")) {
                            numberOfObjects = 0;
                        } else {
                            numberOfObjects = jsonObject.getInt("n");
                        }
                        Logger.v(Tag, "Request from server is correct. Result " + result + ". Count of stat objects is " + numberOfObjects, false);
                        JSONArray objectsArray = jsonArray.getJSONArray(2);
                        if (objectsArray != null) {
                            for (int i = 0; i < objectsArray.length(); i++) {
                                // Each element is read as a string and mapped by Gson onto
                                // StatObject's field names such as lat, lon and image; StatObject
                                // has a no-argument constructor, so keys absent from the JSON keep
                                // its defaults.
                                StatObject statObject = new Gson().fromJson(objectsArray.getString(i), StatObject.class);
                                if (statObject != null) {
                                    if (statObject.getImage() != null && !statObject.getImage().isEmpty()) {
                                        // Icon path ends with "<index>.<ext>", the color is part of the path
                                        String icon = statObject.getImage();
                                        // The last path segment carries the index, for example
                                        // "icons/red/12.png" gives "12.png", then "12" before the
                                        // first dot, so iconIndex is 12.
                                        String[] ik = icon.split("/");
                                        if (ik != null) {
                                            String iconPicture = ik[ik.length - 1];
                                            String[] icon_name = iconPicture.split("\\.");
                                            int iconIndex = 0;
                                            try {
                                                // A non-numeric name leaves iconIndex at 0, and then
                                                // neither iconId nor color is set, so the object
                                                // keeps iconId 0 and color black.
                                                iconIndex = Integer.parseInt(icon_name[0]);
                                            } catch (Exception ex) {
                                                Logger.v(Tag, "Error of parsing icon index. " + ex.getMessage(), false);
                                            }
                                            // The checks run red, blue, green over the whole path,
                                            // so when several names occur the last one checked
                                            // wins; black is kept when none occurs.
                                            String color = COLOR_BLACK;
                                            if (statObject.getImage().contains(COLOR_RED))
                                                color = COLOR_RED;
                                            if (statObject.getImage().contains(COLOR_BLUE))
                                                color = COLOR_BLUE;
                                            if (statObject.getImage().contains(COLOR_GREEN))
                                                color = COLOR_GREEN;
                                            if (iconIndex > 0) {
                                                statObject.setIconId(iconIndex);
                                                statObject.setColor(color);
                                            }
                                        }
                                    }

                                    // Only id, type, code, name, image, lat and lon are stored;
                                    // tuse, ident, iconId, color and isShow exist only on the
                                    // in-memory objects. Quotes are doubled in the three text
                                    // fields so they stay inside their quoted literals.
                                    String insertToDBQuery = String.format("INSERT INTO table_stat_objects " +
                                                    "SELECT null AS _id,'%1$s' AS stat_id,'%2$s' AS stat_type,'%3$s' AS stat_code,'%4$s' AS stat_name,'%5$s' AS stat_pic,'%6$s' AS stat_lat,'%7$s' AS stat_lon"
                                            , statObject.getId()
                                            , statObject.getType()
                                            , escapeSql(statObject.getCode())
                                            , escapeSql(statObject.getName())
                                            , escapeSql(statObject.getImage())
                                            , statObject.getLatitude()
                                            , statObject.getLongitude()
                                    );
                                    SQL_DataBaseWrapper.ExecuteQuery(insertToDBQuery);


                                    // The posted list is built from the parsed objects in server
                                    // order and does not depend on the table contents.
                                    statObjects.add(statObject);
                                }
                            }
                        }
                        // The rebuilt table is read back only to log its row count; the rows are
                        // not used for the posted result.
                        String[] projection = new String[]{"_id",
                                "stat_id",
                                "stat_type",
                                "stat_code",
                                "stat_name",
                                "stat_pic",
                                "stat_lat",
                                "stat_lon"};
                        String query = "";
                        SQL_DataBaseManager manager = SQL_DataBaseManager.getInstance();
                        SQLiteDatabase db = manager.openDatabase();

                        Cursor cursor = SQL_DataBaseWrapper.GetValues(db,
                                projection,
                                query,
                                "table_stat_objects");
                        Logger.v(Tag, "StatObject table count is  " + cursor.getCount(), false);
                        cursor.close();
                        Logger.v(Tag, "Parsing json to data model completed. List size is " + statObjects.size(), false);
                    }
                } catch (JSONException e) {
                    Logger.v(Tag, "Request from server is incorrect. Error:  " + e, false);
                    result = -1;
                }
            } else {
                Logger.v(Tag, "Request from server is null or empty", false);
                result = -1;
            }

            // Posted in every branch, so an observer always gets an answer, with result -1 for
            // missing or unparsable responses.
            statObjectsLiveData.postValue(new StatObjectsData(result, numberOfObjects, statObjects));
        });
        thread.start();
    }

    /**
     * Folder under the app's internal files directory shared by saveImageToPng and
     * getImageFromPng.
     */
    private final static String iconDir = "Icons";

    /**
     * Performs the request synchronously and returns the raw response string, so it must run off
     * the main thread as loadStatObjects does; a login containing "*" omits the "getall"
     * parameter.
     */
    public static String getStatObjects(Context context, int getAll) {
        Logger.v(Tag, "Load stat objects from server.", false);
        String login;
        String passwordMd5 = "";
        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences sharedPrefs;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        login = sharedPrefs.getString("pref_lgt_login", "");
        passwordMd5 = sharedPrefs.getString("pref_lgt_passwd", "");
        passwordMd5 = CustomTools.getMD5String(passwordMd5);
        params.put("username", login);
        params.put("passmd", passwordMd5);
        params.put("action", "get");
        params.put("app", "mda");
        if (!sharedPrefs.getString("pref_lgt_login", "").contains("*"))
            params.put("getall", String.valueOf(getAll));
        return HttpTools.get_https_post_response(context, WebApi.getStatObjectsPhpPath(context), params);
    }

    /**
     * Receives the response of a single delete from deleteStatObject.
     */
    private final MutableLiveData<String> deleteResultData = new MutableLiveData<>();

    public MutableLiveData<String> getDeleteResultData() {
        return deleteResultData;
    }

    /**
     * Receives the responses of a batch delete from deleteStatObjects, one string per object.
     */
    private final MutableLiveData<List<String>> deleteResultsData = new MutableLiveData<>();

    public MutableLiveData<List<String>> getDeleteResultsData() {
        return deleteResultsData;
    }

    /**
     * Deletes one object at a time in list order on a single thread and posts once after all
     * finish; response i belongs to object i, and an empty list posts an empty list.
     */
    public void deleteStatObjects(ArrayList<StatObject> statObjects) {
        Thread thread = new Thread(() -> {
            List<String> result = new ArrayList<>();
            for (StatObject statObject : statObjects) {
                result.add(deleteStatObjects(getApplication().getApplicationContext(), statObject));
            }
            deleteResultsData.postValue(result);
        });
        thread.start();
    }

    public void deleteStatObject(StatObject statObject) {
        Thread thread = new Thread(() -> {
            String result = deleteStatObjects(getApplication().getApplicationContext(), statObject);
            deleteResultData.postValue(result);
        });
        thread.start();
    }

    /**
     * Sends action "delete" with only the object's id; returns the raw response string and blocks
     * until the request completes.
     */
    public static String deleteStatObjects(Context context, StatObject statObject) {
        Logger.v(Tag, "Load stat objects from server.", false);
        String login;
        String passwordMd5 = "";
        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences sharedPrefs;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        login = sharedPrefs.getString("pref_lgt_login", "");
        passwordMd5 = sharedPrefs.getString("pref_lgt_passwd", "");
        passwordMd5 = CustomTools.getMD5String(passwordMd5);
        params.put("username", login);
        params.put("passmd", passwordMd5);
        params.put("action", "delete");
        params.put("app", "mda");
        params.put("id", String.valueOf(statObject.getId()));
        return HttpTools.get_https_post_response(context, WebApi.getStatObjectsPhpPath(context), params);
    }

    /**
     * Receives the response of saveObject, whether it was an add or an edit.
     */
    private final MutableLiveData<String> saveResultData = new MutableLiveData<>();

    public MutableLiveData<String> getSaveResultData() {
        return saveResultData;
    }

    /**
     * isEdit decides between updating an existing object by id and adding a new one; the response
     * is posted unchanged to saveResultData.
     */
    public void saveObject(StatObject statObject, boolean isEdit) {
        Thread thread = new Thread(() -> {
            String result = saveStatObjects(getApplication().getApplicationContext(), statObject, isEdit);
            saveResultData.postValue(result);
        });
        thread.start();
    }

    /**
     * Edit sends the object's id and add sends none, so the server must assign ids for new
     * objects. Icon parameters go only when iconId is positive: an object with iconId 12 and color
     * "red" sends icon_number 12 and icon_color red, while one with iconId 0 sends neither.
     */
    public static String saveStatObjects(Context context, StatObject statObject, boolean isEdit) {
        Logger.v(Tag, "Load stat objects from server.", false);
        String login;
        String passwordMd5 = "";
        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences sharedPrefs;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        login = sharedPrefs.getString("pref_lgt_login", "");
        passwordMd5 = sharedPrefs.getString("pref_lgt_passwd", "");
        passwordMd5 = CustomTools.getMD5String(passwordMd5);
        params.put("username", login);
        params.put("passmd", passwordMd5);
        if (isEdit) {
            params.put("action", "edit");
            params.put("id", String.valueOf(statObject.getId()));
        } else {
            params.put("action", "add");
        }
        params.put("app", "mda");
        params.put("name", statObject.getName());
        params.put("type", String.valueOf(statObject.getType()));
        params.put("code", statObject.getCode());
        params.put("ident", statObject.getIdent());
        params.put("tuse", String.valueOf(statObject.getToUse()));
        params.put("lat", String.valueOf(statObject.getLatitude()));
        params.put("lon", String.valueOf(statObject.getLongitude()));
        if (statObject.getIconId() > 0) {
            params.put("icon_number", String.valueOf(statObject.getIconId()));
            params.put("icon_color", statObject.getColor());
        }
        return HttpTools.get_https_post_response(context, WebApi.getStatObjectsPhpPath(context), params);
    }


    /**
     * Writes the bitmap as a PNG in the icon folder and returns the absolute target path whenever
     * the folder exists, including when writing throws; null is returned only when the folder
     * cannot be created.
     */
    public static String saveImageToPng(final Context context, final Bitmap image, final String fileName) {
        File dir = new File(context.getFilesDir(), iconDir);
        Logger.v(Tag, "Storage folder for stat objects icons: " + dir.getAbsolutePath(), true);
        String path = null;

        if (!dir.exists())
            dir.mkdirs();
        if (dir.exists()) {
            File file = new File(dir, fileName);
            path = file.getAbsolutePath();
            try {
                OutputStream outStream = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality value of 100 here.
                image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Returns the cached file only when it already exists and null otherwise; it also creates the
     * icon folder as a side effect.
     */
    public static File getImageFromPng(final Context context, final String fileName) {
        File dir = new File(context.getFilesDir(), iconDir);
        if (!dir.exists())
            dir.mkdirs();
        if (dir.exists()) {
            File file = new File(dir, fileName);
            if (file.exists())
                return file;
        }
        return null;
    }

    /**
     * Receives one LoadFileResult per loadImageFromServer call.
     */
    MutableLiveData<LoadFileResult> imageFileFromServer = new MutableLiveData<>();

    public MutableLiveData<LoadFileResult> getImageFileFromServer() {
        return imageFileFromServer;
    }

    /**
     * The cache file is named "<color>_<index>.png", so each color of an index is cached and
     * returned on its own.
     */
    public void loadImageFromServer(int iconIndex, String color, long id) {

        // Looks in the cache first and downloads only on a miss; Glide's submit().get() blocks
        // this worker thread until the bitmap is ready or fails. A failed download logs the
        // exception and leaves file null.
        Thread thread = new Thread(() -> {

            Bitmap loadedImage = null;

            File file = null;

            try {
                // Cache name is "<color>_<index>.png", for example color "red" and index 12 give
                // "red_12.png".
                file = getImageFromPng(getApplication().getApplicationContext(), color + "_" + Integer.toString(iconIndex) + ".png");
                if (file == null) {
                    loadedImage = Glide.with(getApplication().getApplicationContext()).asBitmap()
                            .load("https://iconhost.example/icons/all-ik/ik-" + color + "/" + Integer.toString(iconIndex) + ".png")
                            .fitCenter()
                            .placeholder(R.drawable.stat_obj_default)
                            .error(R.drawable.stat_obj_default)
                            .submit()
                            .get();

                }

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // After a download the file is looked up again from disk, so the posted File always
            // points at the cached copy rather than the in-memory bitmap.
            if (loadedImage != null && !saveImageToPng(getApplication().getApplicationContext(), loadedImage, color + "_" + Integer.toString(iconIndex) + ".png").isEmpty())
                file = getImageFromPng(getApplication().getApplicationContext(), color + "_" + Integer.toString(iconIndex) + ".png");

            // The caller's id is echoed back so observers can match the file to the item that
            // requested it; file is null when neither cache nor download produced one.
            imageFileFromServer.postValue(new LoadFileResult(id, file));
        });


        thread.start();
    }

    /**
     * Result of one load: result is -1 on failure or the server's status value, and objectCount is
     * the server's "n", which may differ from the list size.
     */
    public static class StatObjectsData {


        private final int result;

        private final int objectCount;
        private final List<StatObject> statObjects;

        public StatObjectsData(int result, int objectCount, List<StatObject> statObjects) {
            this.result = result;
            this.objectCount = objectCount;
            this.statObjects = statObjects;
        }

        public int getResult() {
            return result;
        }

        public int getObjectCount() {
            return objectCount;
        }

        public List<StatObject> getStatObjects() {
            return statObjects;
        }
    }

    /**
     * Used as the Gson target when loading, as the source of the add and edit request parameters,
     * and as the row source for table_stat_objects; ordered by name.
     */
    public static class StatObject implements Comparable<StatObject> {


        private long id;
        private int type;

        private String code;
        private int tuse;
        private String ident;
        private double lat;
        private double lon;
        private String image;
        private String name;
        /**
         * Zero means no icon; loadStatObjects sets it only from a positive index parsed from the
         * image path, and saveStatObjects sends icon data only when it is positive.
         */
        private int iconId;
        private String color;
        /**
         * Kept only in memory; it is neither sent to the server nor written to the table.
         */
        private boolean isShow = true;

        /**
         * Used for new objects and by Gson; type and tuse both start at 1, and id 0 is the value
         * saved for an object the server has not yet assigned.
         */
        public StatObject() {
            this.id = 0;
            this.type = STAT_OBJECT_SHOW_ALWAYS;
            this.code = "";
            this.tuse = USE_TYPE_ALL;
            this.ident = "";
            this.lat = 0;
            this.lon = 0;
            this.image = "";
            this.color = COLOR_BLACK;
            this.iconId = 0;
            this.name = "";
        }

        /**
         * Constructor for an object that already has a server id; color starts as black and iconId
         * as 0, so no icon is sent on save until setIconId is given a positive value.
         */
        public StatObject(long id, String name, int type, String code, int tuse, String ident, double lat, double lon, String image) {
            this.id = id;
            this.type = type;
            this.code = code;
            this.tuse = tuse;
            this.ident = ident;
            this.lat = lat;
            this.lon = lon;
            this.image = image;
            this.name = name;
            this.color = COLOR_BLACK;
            this.iconId = 0;
        }

        /**
         * Same as the constructor with an id but leaves id at 0, suiting objects that are saved
         * with isEdit false.
         */
        public StatObject(String name, int type, String code, int tuse, String ident, double lat, double lon, String image) {
            this.id = 0;
            this.type = type;
            this.code = code;
            this.tuse = tuse;
            this.ident = ident;
            this.lat = lat;
            this.lon = lon;
            this.image = image;
            this.name = name;
            this.color = COLOR_BLACK;
            this.iconId = 0;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Reads the tuse field, which holds a USE_TYPE value and is sent as "tuse".
         */
        public int getToUse() {
            return tuse;
        }

        public void setToUse(int tuse) {
            this.tuse = tuse;
        }

        public String getIdent() {
            return ident;
        }

        public void setIdent(String ident) {
            this.ident = ident;
        }

        public double getLatitude() {
            return lat;
        }

        public void setLatitude(double lat) {
            this.lat = lat;
        }

        public double getLongitude() {
            return lon;
        }

        public void setLongitude(double lon) {
            this.lon = lon;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        /**
         * Case-sensitive lexicographic order by name, so "Zeta" sorts before "alpha"; a null name
         * on this object throws NullPointerException.
         */
        @Override
        public int compareTo(StatObject o) {
            return this.name.compareTo(o.name);
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }
    }

    /**
     * Pairs the requesting object's id with the cached icon file, or with null when none could be
     * loaded.
     */
    public static class LoadFileResult {
        public long statId;
        public File file;

        public LoadFileResult(long statId, File file) {
            this.statId = statId;
            this.file = file;
        }
    }


}
