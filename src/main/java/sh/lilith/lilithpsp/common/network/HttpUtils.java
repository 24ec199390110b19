package sh.lilith.lilithpsp.common.network;

import com.galnotra.sdk.common.util.HttpUtil;

import java.net.URL;

import org.json.JSONObject;

import sh.lilith.lilithpsp.common.async.Async;

/**
 * The support page's requests to its API host, sent off the main thread through the SDK's
 * HttpUtil; the callback runs on that worker thread.
 */
public final class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    /** GET url?params (the params already joined with '&'). */
    public void httpGET(String url, String params, IHttpCallback callback) {
        request(url + "?" + params, null, callback);
    }

    /** A GET without a body, else a POST of the body. */
    void request(String url, String body, IHttpCallback callback) {
        Async.run(() -> {
            JSONObject result = null;
            try {
                URL target = new URL(url);
                HttpUtil.Response response = body == null
                        ? HttpUtil.getHttpRequestSync(target, null, 0)
                        : HttpUtil.postHttpRequestSync(target, body, null, false, 0);
                if (response != null && response.isSuccess()) {
                    result = new JSONObject(response.getResponseMsg());
                }
            } catch (Exception e) {
                result = null;
            }
            if (result != null) {
                callback.success(result);
            } else {
                callback.fail();
            }
        });
    }
}
