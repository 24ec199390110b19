package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Twitter OAuth 1.0a through the SDK server, which holds the app's consumer secret: request 330
 * gets a request token (oauth_token, oauth_token_secret), request 331 exchanges the authorized
 * token and its verifier for the user (user_id, oauth_token, oauth_token_secret). The results go
 * to the ThirdAuthObservers.
 */
public class ThirdAuthHandler extends BaseProtoHandler {
    public static final int CMD_TWITTER_REQUEST_TOKEN = 330;
    public static final int CMD_TWITTER_ACCESS_TOKEN = 331;

    public void getTwittwerToken() {
        Map<String, String> params = new HashMap<>();
        String callbackUrl = SDKConfig.INSTANCE.getConfigParams().getTwitterCallbackUrl();
        params.put("oauth_callback", callbackUrl == null ? "" : callbackUrl);
        sendHttpsRequest(CMD_TWITTER_REQUEST_TOKEN, params, null);
    }

    public void getTwitterUserId(String oAuthVerifier, String oAuthToken, String oAuthTokenSecret) {
        Map<String, String> params = new HashMap<>();
        params.put("oauth_verifier", oAuthVerifier);
        params.put("oauth_token", oAuthToken);
        params.put("oauth_token_secret", oAuthTokenSecret);
        sendHttpsRequest(CMD_TWITTER_ACCESS_TOKEN, params, null);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean isSuccess,
                             int errCode, JSONObject data) {
        notifyObservers(cmd, isSuccess, errCode, requestAttrs, data);
    }
}
