/*
 * Wraps one JSON object from the server's device list and reads its fields with defaults instead
 * of failures. loadDevices and TrackPath.load both send their requests through post, which adds
 * the account fields and unwraps the answer array.
 */
package com.app.rtt.viewer;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A device of the account with its last point, as the server's device list sends it. */
public class DeviceModel {
    private static final String Tag = "DeviceModel";
    private final JSONObject json;

    public DeviceModel() {
        this(new JSONObject());
    }

    private DeviceModel(JSONObject json) {
        this.json = json;
    }

    public String getCode() {
        return getParam("device");
    }

    public String getName() {
        return getParam("devname");
    }

    public double getLatitude() {
        // Returns 0 when lat is missing or not a number.
        return json.optDouble("lat", 0);
    }

    public double getLongitude() {
        return json.optDouble("lng", 0);
    }

    public String getParam(String webParamCode) {
        // Returns "" when the key is missing or holds JSON null.
        return json.isNull(webParamCode) ? "" : json.optString(webParamCode);
    }

    /** Blocking request of the account's devices; null on any failure. */
    public static List<DeviceModel> loadDevices(Context context) {
        List<DeviceModel> devices = new ArrayList<>();
        try {
            JSONArray items = post(context, WebApi.getDevicesPhpPath(context), new HashMap<>());
            // Null marks a failed request; an empty array gives an empty list instead.
            if (items == null) return null;
            for (int i = 0; i < items.length(); i++)
                devices.add(new DeviceModel(items.getJSONObject(i)));
        } catch (Exception e) {
            Logger.e(Tag, "Devices parse error", e, false);
            return null;
        }
        return devices;
    }

    /** Posts params with the account fields; the answer's objects, or null on failure or result != 1000. */
    static JSONArray post(Context context, String url, Map<String, String> params) {
        var preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes the account fields into the caller's map, replacing any values under these keys;
        // the stored password is sent as passmd after CustomTools.getMD5String.
        params.put("username", preferences.getString("pref_lgt_login", ""));
        params.put("passmd", CustomTools.getMD5String(preferences.getString("pref_lgt_passwd", "")));
        params.put("app", "mda");
        Logger.v(Tag, "Request " + url, false);
        try {
            JSONArray answer = new JSONArray(HttpTools.get_https_post_response(context, url, params));
            // The answer is an array whose first object carries result and whose third element is
            // the data array; any other result, a missing element or an exception ends in null.
            if (answer.getJSONObject(0).getInt("result") == 1000) return answer.getJSONArray(2);
            Logger.v(Tag, "Server result " + answer.getJSONObject(0).getInt("result"), false);
        } catch (Exception e) {
            Logger.e(Tag, "Bad answer of " + url, e, false);
        }
        return null;
    }
}
