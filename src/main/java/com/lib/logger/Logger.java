/*
 * Sends each message to the Android log and, while file logging is on, appends it to
 * rtt_viewer.log. State lives in static fields, so init must run first with the Application
 * context; ViewerApp does this at start. The target folder is the one set by setLogFolder, or else
 * Commons.getAppFolder. Each write opens the file in append mode and closes it again, and file
 * errors are dropped.
 */
package com.lib.logger;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.Commons;
import com.lib.customtools.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Android log that also appends every line to "rtt_viewer.log" in the app folder while file logging is on. */
public class Logger {
    private static boolean fileLogging;
    private static String folder;
    private static Context context;

    /** At the program's start: file logging as stored in pref_log_mode, into the app folder. */
    public static void init(Context app) {
        context = app;
        // Clears any folder set earlier, so writes fall back to the app folder again.
        folder = null;
        fileLogging = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_log_mode", false);
    }

    public static void setFileLogging(boolean on) {
        fileLogging = on;
    }

    public static void setLogFolder(Uri treeUri) {
        // Any Uri that cannot be resolved stores "". Because that value is non-null, it does not
        // fall back to the app folder, and write then returns early.
        folder = FileUtils.getFullPathFromTreeUri(null, treeUri);
    }

    public static void e(String tag, String msg, Throwable t, boolean toFile) {
        Log.e(tag, msg, t);
        // The stack trace is added to the file line, separated by a space.
        write("E", tag, msg + (t != null ? " " + Log.getStackTraceString(t) : ""), toFile);
    }

    public static void e(String tag, String msg, boolean toFile) {
        Log.e(tag, msg);
        write("E", tag, msg, toFile);
    }

    public static void i(String tag, String msg, boolean toFile) {
        Log.i(tag, msg);
        write("I", tag, msg, toFile);
    }

    public static void v(String tag, String msg, boolean toFile) {
        Log.v(tag, msg);
        write("V", tag, msg, toFile);
    }

    /**
     * Synchronized, so appends from different threads do not interleave within the file.
     */
    private static synchronized void write(String level, String tag, String msg, boolean toFile) {
        if (!fileLogging) return;
        String dir = folder != null ? folder : Commons.getAppFolder(context);
        if (dir.isEmpty()) return;
        File d = new File(dir);
        // Creates missing parent folders, so a freshly chosen folder can be written to at once.
        d.mkdirs();
        try (FileWriter w = new FileWriter(new File(d, "rtt_viewer.log"), true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            // Each line has the form "<time> E/Tag: message", with the local time to the second.
            w.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception ignored) {
        }
    }
}
