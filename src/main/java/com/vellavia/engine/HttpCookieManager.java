package com.vellavia.engine;

import android.util.Log;

import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cookies of ExtHttpConnection's requests, kept in memory for the session: storeCookies takes the
 * Set-Cookie headers of a response, setCookies sends the matching cookies with the next request.
 */
public class HttpCookieManager {
    private static final String TAG = "HttpCookieManager";
    private final CookieManager store = new CookieManager();

    /** Must run before the connection connects. */
    public void setCookies(HttpURLConnection connection) {
        try {
            Map<String, List<String>> headers = store.get(connection.getURL().toURI(),
                    Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setCookies", e);
        }
    }

    public void storeCookies(HttpURLConnection connection) {
        try {
            store.put(connection.getURL().toURI(), connection.getHeaderFields());
        } catch (Exception e) {
            Log.e(TAG, "storeCookies", e);
        }
    }
}
