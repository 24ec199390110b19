package com.galnotra.sdk.account.base.observer;

import org.json.JSONObject;

import java.util.Map;

/**
 * The arguments of a request result as the handlers notify them: {success, errCode, request
 * params[, response]}.
 */
final class ProtoResult {
    final boolean success;
    final int errCode;
    final Map<String, String> request;
    final JSONObject response;

    private ProtoResult(boolean success, int errCode, Map<String, String> request, JSONObject response) {
        this.success = success;
        this.errCode = errCode;
        this.request = request;
        this.response = response;
    }

    /**
     * Null when the arguments do not start with the success flag and the error code.
     */
    @SuppressWarnings("unchecked")
    static ProtoResult of(Object[] objs) {
        if (objs == null || objs.length < 2 || !(objs[0] instanceof Boolean) || !(objs[1] instanceof Integer)) {
            return null;
        }
        Map<String, String> request = objs.length > 2 && objs[2] instanceof Map ? (Map<String, String>) objs[2] : null;
        JSONObject response = objs.length > 3 && objs[3] instanceof JSONObject ? (JSONObject) objs[3] : null;
        return new ProtoResult((Boolean) objs[0], (Integer) objs[1], request, response);
    }
}
