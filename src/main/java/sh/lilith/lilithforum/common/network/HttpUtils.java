package sh.lilith.lilithforum.common.network;

import com.galnotra.sdk.common.util.HttpUtil;

import java.net.URL;

import sh.lilith.lilithforum.common.async.Async;

/**
 * One request of the forum to its servers, sent off the main thread through the SDK's HttpUtil:
 * httpGet sends the params as the query, httpPost as the body. The callback runs on that thread.
 */
public class HttpUtils {
    private final String url;
    private final String params;
    private final IHttpCallback callback;

    private HttpUtils(String url, String params, IHttpCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public static HttpUtils getHttpUtil(String url, String params, IHttpCallback callback) {
        return new HttpUtils(url, params, callback);
    }

    public void httpGet() {
        send(false);
    }

    public void httpPost() {
        send(true);
    }

    private void send(boolean post) {
        Async.run(() -> {
            String text = null;
            try {
                HttpUtil.Response response = post
                        ? HttpUtil.postHttpRequestSync(new URL(url), params, null, false, 0)
                        : HttpUtil.getHttpRequestSync(new URL(url + "?" + params), null, 0);
                text = response == null ? null : response.getResponseMsg();
            } catch (Exception e) {
                text = null;
            }
            callback.onResponse(text == null ? "" : text);
        });
    }
}
