package com.galnotra.sdk.captcha;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.constant.BroadcastConstants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a solved captcha (its ticket and random string) to the SDK server, which checks it and
 * notifies the game's server; the result reaches the internal observers as command 31
 * ({@link CaptchaVerifyCodeObserver}): the token and the notify result on success.
 */
public class CaptchaVerifyCodeHandler extends BaseProtoHandler {

    public void sendVerifyCodeService(String serviceType, String ticket, String randStr, String ext, String notifyUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("service_type", serviceType == null ? "" : serviceType);
        params.put("ticket", ticket == null ? "" : ticket);
        params.put("randstr", randStr == null ? "" : randStr);
        params.put("ext", ext == null ? "" : ext);
        params.put("notify_url", notifyUrl == null ? "" : notifyUrl);
        sendHttpsRequest(BroadcastConstants.TYPE_VERIFY_CODE_CALLBACK, params, null);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean isSuccess, int errCode,
                             JSONObject data) {
        notifyObservers(cmd, isSuccess, errCode, requestAttrs, data);
    }
}
