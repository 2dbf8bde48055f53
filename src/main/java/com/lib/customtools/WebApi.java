/*
 * Builds the monitoring platform's API addresses. They come from the pref_monitoring_platform
 * setting, or from MAIN_DOMAIN when that setting is empty.
 */
package com.lib.customtools;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

/** Addresses of the monitoring platform's API. */
public class WebApi {
    /** Placeholder main domain; the real address is the pref_monitoring_platform setting. */
    public static final String MAIN_DOMAIN = "https://monitoring.example";

    public static String getMonitoringPlatform(Context context, String def) {
        String platform = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_monitoring_platform", "");
        // An empty or unset preference falls back to def.
        return platform.isEmpty() ? def : platform;
    }

    public static boolean equalMainDomain(String platform) {
        String host = Uri.parse(platform.contains("://") ? platform : "http://" + platform).getHost();
        return Uri.parse(MAIN_DOMAIN).getHost().equalsIgnoreCase(host);
    }

    public static String getStatObjectsPhpPath(Context context) {
        // The path is appended as is, so the stored platform is expected to have no trailing
        // slash.
        return getMonitoringPlatform(context, MAIN_DOMAIN) + "/api/statobjects.php";
    }

    public static String getDevicesPhpPath(Context context) {
        return getMonitoringPlatform(context, MAIN_DOMAIN) + "/api/devices.php";
    }

    public static String getTrackPhpPath(Context context) {
        return getMonitoringPlatform(context, MAIN_DOMAIN) + "/api/track.php";
    }
}
