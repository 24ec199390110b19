package com.galnotra.sdk.base.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the form-encoded body or query string of a request to the SDK server.
 */
public final class RequestParamsUtil {

    private RequestParamsUtil() {
    }

    /**
     * With the common parameters of HttpsEngine's wrapper.
     */
    public static String buildRequestParams(Map<String, String> params) {
        return buildRequestParams(params, true);
    }

    /**
     * "k1=v1&k2=v2", keys and values URL-encoded in UTF-8; null keys and values are left out.
     * isWithCommParam adds the common parameters first, so that the given ones win.
     */
    public static String buildRequestParams(Map<String, String> params, boolean isWithCommParam) {
        Map<String, String> all = isWithCommParam
            ? HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(params)
            : params;
        StringBuilder sb = new StringBuilder();
        if (all == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
