/*
 * Turns a raw response body into an error code, an optional error message and JSON parts, choosing
 * one of two envelope formats from the request key. parseData wraps the string and then lets
 * parseV1 or parseV2 fill the fields in place. In V1 the whole body is the data object, with an
 * optional "error" object. In V2 a required "result" object holds the code and message next to an
 * optional "data" object. Callers read the outcome through the getters, and isSuccess requires
 * both a zero code and no message.
 */
package com.galnotra.sdk.base.network;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {
    private static final String TAG = "JsonResponse";

    private int errCode;
    private String errMsg;
    private String jsonResponse;

    private JSONObject data;
    private JSONObject result;

    /**
     * Returns null only for a null response. The key must not be null, because contains is called
     * on it.
     */
    public static final JsonResponse parseData(String key, String response) {
        if (response != null) {
            JsonResponse obj = new JsonResponse(response);
            // For example, a key containing "/api/park/sdk/login" takes the V2 path. Any key
            // without either marker falls back to V1.
            if (key.contains("/v2/api/") || key.contains("/api/park/sdk/")) {
                obj = parseV2(obj);
                LLog.d(TAG, "parseData v2 = " + key + ", response = " + response);
            } else {
                obj = parseV1(obj);
                LLog.d(TAG, "parseData v1 = " + key + ", response = " + response);
            }
            return obj;
        } else {
            return null;
        }
    }

    /**
     * The whole body becomes data. If "code" is present but "message" is missing, getString
     * throws, and the catch replaces the code with 10021001.
     */
    private static JsonResponse parseV1(JsonResponse jsonResponse) {
        try {
            jsonResponse.data = new JSONObject(jsonResponse.jsonResponse);
            if (jsonResponse.data.has(HttpsConstants.ATTR_RESPONSE_ERR)) {
                // This preset applies to an error object that has no "code", so isSuccess still
                // reports failure.
                jsonResponse.errCode = -1;
                jsonResponse.errMsg = null;
                JSONObject errorObj = jsonResponse.data.getJSONObject(HttpsConstants.ATTR_RESPONSE_ERR);
                if (errorObj != null) {
                    if (errorObj.has(HttpsConstants.ATTR_RESPONSE_ERR_CODE)) {
                        jsonResponse.errCode = errorObj.getInt(HttpsConstants.ATTR_RESPONSE_ERR_CODE);
                        jsonResponse.errMsg = errorObj.getString(HttpsConstants.ATTR_RESPONSE_ERR_MSG);
                    }
                }
            } else {
                jsonResponse.errCode = 0;
                jsonResponse.errMsg = null;
            }
        } catch (JSONException e) {
            // A body that cannot be parsed gets the fixed code 10021001. The data field may stay
            // null in that case.
            jsonResponse.errCode = 10021001;
            jsonResponse.errMsg = null;
            LLog.re(TAG, "parse v1 error " + e);
        }
        return jsonResponse;
    }

    /**
     * "result" is required, because getJSONObject throws when it is absent. "data" is read with
     * optJSONObject, so getData can return null even on success.
     */
    private static JsonResponse parseV2(JsonResponse jsonResponse) {
        if (jsonResponse != null && jsonResponse.jsonResponse != null) {
            try {
                JSONObject response = new JSONObject(jsonResponse.jsonResponse);
                jsonResponse.result = response.getJSONObject(HttpsConstants.ATTR_RESPONSE_V2_RESLLT);
                jsonResponse.data = response.optJSONObject(HttpsConstants.ATTR_RESPONSE_V2_DATA);
                // A missing or non-numeric "code" throws here and ends in the catch with 10021001.
                if (jsonResponse.result.getInt(HttpsConstants.ATTR_RESPONSE_V2_CODE) == 0) {
                    jsonResponse.errCode = 0;
                    jsonResponse.errMsg = null;
                } else {
                    if (jsonResponse.result.has(HttpsConstants.ATTR_RESPONSE_V2_CODE)) {
                        jsonResponse.errCode = jsonResponse.result.getInt(HttpsConstants.ATTR_RESPONSE_V2_CODE);
                    }
                    // The message is optional. For example, {"result":{"code":5}} gives errCode 5
                    // with errMsg left null.
                    if (jsonResponse.result.has(HttpsConstants.ATTR_RESPONSE_V2_MESSAGE)) {
                        jsonResponse.errMsg = jsonResponse.result.getString(HttpsConstants.ATTR_RESPONSE_V2_MESSAGE);
                    }
                }
            } catch (Exception e) {
                // This is the same fixed code V1 uses. The catch takes any Exception, not only
                // JSONException.
                jsonResponse.errCode = 10021001;
                jsonResponse.errMsg = null;
                LLog.re(TAG, "parse v2 error " + e);
            }
        }
        return jsonResponse;
    }

    /**
     * The constructor is private, so instances come only from parseData.
     */
    private JsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    @Override
    public String toString() {
        return "JsonResponse{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", jsonResponse='" + jsonResponse + '\'' +
                ", data=" + data +
                ", result=" + result +
                '}';
    }

    public JSONObject getData() {
        return data;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * Both conditions must hold. A V1 error object with code 0 and a message still counts as a
     * failure.
     */
    public boolean isSuccess() {
        return errMsg == null && errCode == 0;
    }

    /**
     * V1 puts its message under "message", while V2 uses "msg". Both formats read the code from
     * "code".
     */
    private interface HttpsConstants {

        String ATTR_RESPONSE_ERR_CODE = "code";
        String ATTR_RESPONSE_ERR_MSG = "message";
        String ATTR_RESPONSE_ERR = "error";

        String ATTR_RESPONSE_V2_RESLLT = "result";
        String ATTR_RESPONSE_V2_DATA = "data";
        String ATTR_RESPONSE_V2_CODE = "code";
        String ATTR_RESPONSE_V2_MESSAGE = "msg";
    }
}
