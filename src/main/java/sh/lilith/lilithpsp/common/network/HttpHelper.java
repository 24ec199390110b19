/*
 * Serializes a JSON object and hands it to HttpUtils, whose callback then runs on a worker thread.
 */
package sh.lilith.lilithpsp.common.network;

import android.content.Context;

import org.json.JSONObject;

/**
 * JSON posts to the support page's API host (through HttpUtils).
 */
public final class HttpHelper {
    private static final HttpHelper INSTANCE = new HttpHelper();

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public void jsonObjectPostRequest(Context context, String url, JSONObject data, IHttpCallback callback) {
        // The string from toString is never null, so request takes its POST branch.
        HttpUtils.getInstance().request(url, data.toString(), callback);
    }
}
