/*
 * Fetches user agreement information from the SDK server and returns it through a ResultCallback.
 * getUserAgreement finds the request path and the first configured host. It posts a JSON body
 * built by buildRequestBody and parses the reply into UserAgreementInfo on OkHttp's callback
 * thread. The body holds the app and environment IDs, the open IDs of cached login users and
 * device/app fields, and is signed through ClientLogSignHelper. If signing yields nothing or
 * building throws, only the app and environment IDs are sent.
 */
package com.galnotra.sdk.compliance.useragreement.internal;

import android.text.TextUtils;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.JsonConverter;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.CommonErrorConstants;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.useragreement.internal.logcollect.ClientLogSignHelper;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.ResultCallbackKt;
import com.galnotra.sdk.httpkit.OkHttpDefaults;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementHandler {

    private static final String TAG = "ClientLogCollector";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String OS_TYPE_ANDROID = "android";

    public void getUserAgreement(final ResultCallback<UserAgreementInfo, Unit> callback) {
        // Without a callback there is nowhere to report the result, so no request is sent.
        if (callback == null) {
            return;
        }
        // An empty path from the shared command-to-path table, or an empty host list, is reported
        // as ERR_PARAMS_INVALID before any network call.
        String path = HttpsConstants.CMD_FILE_MAP.get(610);
        List<String> hostList = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        if (TextUtils.isEmpty(path) || hostList.isEmpty()) {
            ResultCallbackKt.callError(callback, CommonErrorConstants.ERR_PARAMS_INVALID, "user_agreement path/host invalid");
            return;
        }

        // Only the first host in the configured list is used; the path is resolved against it by
        // standard URL resolution.
        HttpUrl url = HttpUrl.get(hostList.get(0)).resolve(path);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, buildRequestBody()))
                .build();
        // 使用通用的 sdk server 请求客户端
        OkHttpDefaults.INSTANCE.sdkServerClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport-level failures such as no connection, timeout or cancellation map to
                // ERR_HTTP_EXCEPTION, and the IOException itself is only logged.
                LLog.e(TAG, "getUserAgreement onFailure " + e);
                ResultCallbackKt.callError(callback, CommonErrorConstants.ERR_HTTP_EXCEPTION, "api request error");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body is passed on as null, and JsonResponse.parseData decides how
                    // to handle it.
                    String responseJson = response.body() == null ? null : response.body().string();
                    JsonResponse baseResponse = JsonResponse.parseData(path, responseJson);
                    if (baseResponse == null || !baseResponse.isSuccess()) {
                        // A null parse result uses the local ERR_HANDLE_RESPONSE_EXCEPTION code. A
                        // parsed but unsuccessful response passes the server's own error code to
                        // the caller.
                        int errCode = baseResponse == null ? CommonErrorConstants.ERR_HANDLE_RESPONSE_EXCEPTION : baseResponse.getErrCode();
                        ResultCallbackKt.callError(callback, errCode, "api request error");
                        return;
                    }

                    // Only the data section is converted. A null result is reported as a parse
                    // error rather than as a success with no value.
                    UserAgreementInfo info = JsonConverter.fromJson(baseResponse.getData(), UserAgreementInfo.class);
                    if (info == null) {
                        ResultCallbackKt.callError(callback, CommonErrorConstants.ERR_HANDLE_RESPONSE_EXCEPTION, "parse resp error");
                        return;
                    }

                    ResultCallbackKt.callSuccess(callback, info);
                } catch (Exception e) {
                    LLog.e(TAG, "getUserAgreement parse error", e);
                    ResultCallbackKt.callError(callback, CommonErrorConstants.ERR_HANDLE_RESPONSE_EXCEPTION, "parse resp error");
                }
            }
        });
    }

    /**
     * Builds the full signed body. The signer receives the whole verifyParams map, including
     * app_id and empty values, while the body leaves the empty values out. Example: with appId
     * "100" and an empty install_id, the body holds app_id 100, env_id, plat_open_id, os_type,
     * app_version, sdk_version, pack_name, sdk_timestamp and sdk_signature.
     */
    private String buildRequestBody() {
        String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
        String envId = SDKConfig.INSTANCE.getEnvId();
        try {
            JSONObject object = new JSONObject();
            putAppId(object, appId);
            object.put("env_id", envId);

            JSONArray platOpenIdList = buildPlatOpenIds(appId);
            object.put("plat_open_id", platOpenIdList);

            Map<String, String> verifyParams = buildVerifyFields(appId);
            for (Map.Entry<String, String> entry : verifyParams.entrySet()) {
                // app_id is skipped because putAppId has already written it, possibly as a number;
                // copying it here would turn it back into a string.
                if ("app_id".equals(entry.getKey())
                        || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                object.put(entry.getKey(), entry.getValue());
            }

            Pair<Long, String> signResult = ClientLogSignHelper.INSTANCE.signOrNull(verifyParams);
            // Without a signature the request falls back to the minimal body, which also drops
            // plat_open_id and the verify fields.
            if (signResult == null) {
                return buildBaseRequestBody(appId, envId);
            }

            object.put("sdk_timestamp", signResult.getFirst());
            object.put("sdk_signature", signResult.getSecond());
            return object.toString();
        } catch (Exception e) {
            LLog.w(TAG, "buildRequestBody error, fallback base request", e);
            return buildBaseRequestBody(appId, envId);
        }
    }

    /**
     * Minimal body with only app_id and env_id. If a put throws, the error is logged and whatever
     * was added before the failure is still sent, down to an empty object.
     */
    private String buildBaseRequestBody(String appId, String envId) {
        JSONObject object = new JSONObject();
        try {
            putAppId(object, appId);
            object.put("env_id", envId);
        } catch (Exception e) {
            LLog.w(TAG, "buildBaseRequestBody error", e);
        }
        return object.toString();
    }

    /**
     * LinkedHashMap keeps insertion order, so both the signer and the body loop go through the
     * fields in the order they are put here.
     */
    private Map<String, String> buildVerifyFields(String appId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("os_type", OS_TYPE_ANDROID);
        params.put("install_id", AppUtils.getInstallId());
        params.put("app_id", appId);
        params.put(
                "app_version",
                AppUtils.getVersionName(SDKConfig.INSTANCE.getContext())
        );
        params.put(
                "sdk_version",
                AppUtils.getSDKVersionName(SDKConfig.INSTANCE.getContext())
        );
        params.put("pack_name", SDKConfig.INSTANCE.getConfigParams().getPackName());
        return params;
    }

    /**
     * Each cached login user becomes an entry "appId-appUid"; e.g. appId 100 and appUid 42 give
     * "100-42". Null users are skipped. A missing AccountService or any exception returns the
     * array as filled so far, possibly empty.
     */
    private JSONArray buildPlatOpenIds(String appId) {
        JSONArray platOpenIds = new JSONArray();
        try {
            AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
            if (accountService == null) {
                return platOpenIds;
            }
            for (User user : accountService.getCachedLoginUsers()) {
                if (user == null) {
                    continue;
                }
                platOpenIds.put(appId + "-" + user.getAppUid());
            }
        } catch (Exception e) {
            LLog.w(TAG, "buildPlatOpenIds error", e);
        }
        return platOpenIds;
    }

    private void putAppId(JSONObject object, String appId) throws JSONException {
        // Digit-only IDs are sent as JSON numbers, e.g. "12345" becomes 12345, and non-numeric IDs
        // such as "abc" are sent as strings. A null ID removes the key, as JSONObject.put does
        // with null. A digit string too long for a long makes parseLong throw, and the callers
        // catch that.
        if (TextUtils.isEmpty(appId) || !TextUtils.isDigitsOnly(appId)) {
            object.put("app_id", appId);
            return;
        }
        object.put("app_id", Long.parseLong(appId));
    }
}
