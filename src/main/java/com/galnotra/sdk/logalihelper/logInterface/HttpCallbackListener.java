package com.galnotra.sdk.logalihelper.logInterface;

import org.json.JSONObject;

/**
 * Result of one logger HTTP request: the JSON reply, or a transport or HTTP error.
 */
public interface HttpCallbackListener {
    void initSuccess(JSONObject response);

    void initFail();
}
