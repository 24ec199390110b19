package sh.lilith.lilithchat.service.request;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.common.http.HttpClientHolder;
import sh.lilith.lilithchat.sdk.SdkConfig;

/**
 * The chat server's API (the /whmp/ paths on the biz host of the server environment): a JSON POST with the
 * IM session in the "X-Session" header, answered with {"code", "msg", "data"}. The callback runs on
 * OkHttp's thread; a call that fails before an answer gets error code -1.
 */
public class WhmpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void post(final String path, String jsonParam, final ResponseCallback callback) {
        String host = SdkConfig.getInstance().getBizHostWithSchemeAndPort();
        if (host == null) {
            callback.onResponse(null, -1, "no chat server");
            return;
        }
        Request.Builder request = new Request.Builder().url(host + path).post(RequestBody.create(jsonParam, JSON));
        String session = AccountManager.getInstance().getImSid();
        if (session != null) {
            request.header("X-Session", session);
        }
        HttpClientHolder.getClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.warn("%s failed: %s", path, e);
                callback.onResponse(null, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    callback.onResponse(json.optJSONObject("data"), json.optInt("code", -1), json.optString("msg"));
                } catch (Exception e) {
                    callback.onResponse(null, -1, "HTTP " + response.code());
                }
            }
        });
    }
}
