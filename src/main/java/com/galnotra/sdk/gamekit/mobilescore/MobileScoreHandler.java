package com.galnotra.sdk.gamekit.mobilescore;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the SDK server for the phone's score (command 47), or answers from the cached reply when
 * no new request is due. The result goes to the internal observers (MobileScoreObserver).
 */
public class MobileScoreHandler extends BaseProtoHandler {
    static final int CMD_MOBILE_SCORE = 47;

    public void sendMobileScoreRequest(Map<String, String> params, Bundle extra, boolean isNeedRequest,
                                       JSONObject cached) {
        if (!isNeedRequest && cached != null) {
            notifyObservers(CMD_MOBILE_SCORE, true, 0, params, cached);
            return;
        }
        sendHttpsRequest(CMD_MOBILE_SCORE, params, extra);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean isSuccess,
                             int errCode, JSONObject data) {
        notifyObservers(cmd, isSuccess, errCode, requestAttrs, data);
    }
}
