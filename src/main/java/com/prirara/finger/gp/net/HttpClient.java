/*
 * Blocking wrapper over HttpURLConnection for the request classes. The four public calls differ
 * only in method and Content-Type, and all go through request. request writes the UTF-8 body,
 * checks the status and reads the whole response into a string. Any exception, from a bad URL to a
 * timeout, and any non-2xx status is logged and turned into null, so callers only test for null or
 * empty.
 */
package com.prirara.finger.gp.net;

import com.prirara.finger.gp.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for the request classes, which run them on
 * MagicApplication.getInstance().executor. Bodies travel as UTF-8. Each call answers the response
 * body, or null when the request fails or the server answers other than 2xx.
 */
public final class HttpClient {

    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String JSON = "application/json";
    /**
     * Used as both the connect and the read timeout; the read timeout applies to each wait for
     * data, not to the whole response.
     */
    private static final int TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    public static String get(String url) {
        return request("GET", url, null, null);
    }

    /** Posts the body as it is: as JSON when it starts with "{" or "[", else as a form. */
    public static String post(String url, String body) {
        // Only the first character decides: {"a":1} goes as JSON, a=1&b=2 as a form, and a JSON
        // body with leading whitespace goes as a form. A null body gets no type and sends nothing.
        boolean json = body != null && (body.startsWith("{") || body.startsWith("["));
        return request("POST", url, body, json ? JSON : FORM);
    }

    public static String postJson(String url, String body) {
        return request("POST", url, body, JSON);
    }

    public static String postForm(String url, String body) {
        return request("POST", url, body, FORM);
    }

    private static String request(String method, String url, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            // GET passes a null body, so output, type and length are set only for POST.
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // The length counts encoded bytes, not characters; "é" adds two.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // getResponseCode sends the request and reads the status; the status is checked first
            // because getInputStream throws on error codes.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtils.e("HTTP " + code + " " + method + " " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the server declares.
            return result.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.e("HTTP " + method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null return for a bad status.
                conn.disconnect();
            }
        }
    }
}
