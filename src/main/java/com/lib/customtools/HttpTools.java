/*
 * Sends form-encoded parameters by HTTP POST and returns the response body as UTF-8 text. Any
 * failure is logged to the Android log and returned as null.
 */
package com.lib.customtools;

import android.content.Context;

import com.lib.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Form-encoded HTTP POST. */
public class HttpTools {
    private static final String Tag = "HttpTools";

    /** POSTs params to url and returns the body; null on any failure or a non-2xx answer. */
    public static String get_https_post_response(Context context, String url, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined in the map's iteration order. Example: a="1 2" and b="x" give
            // "a=1+2&b=x".
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            // Both the connect and read timeouts are 10 seconds.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = con.getResponseCode();
            // A non-2xx status returns null without reading the body.
            if (code < 200 || code > 299) return null;
            try (InputStream in = con.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.e(Tag, "POST " + url + " failed", e, false);
            return null;
        } finally {
            // Runs on every path, including the early return for non-2xx statuses.
            if (con != null) con.disconnect();
        }
    }
}
