package com.vellavia.fcmpush;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.galnotra.sdk.common.util.ReportUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vellavia.engine.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase Cloud Messaging for the game: init asks for the registration token, and every token (first
 * or refreshed, from MyFirebaseMessagingService) is saved where the SDK reads it and handed to Lua.
 */
public class FcmPush {
    private static final String TAG = "FcmPush";
    private static Context context;
    private static String token = "";

    public static void init(Application app) {
        context = app.getApplicationContext();
        try {
            FirebaseApp.initializeApp(app);
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(FcmPush::setToken);
        } catch (Exception e) {
            Log.w(TAG, "init: Firebase messaging unavailable", e);
        }
    }

    public static void setToken(String newToken) {
        if (newToken == null || newToken.equals(token)) {
            return;
        }
        token = newToken;
        Log.d(TAG, "token: " + newToken);
        ReportUtil.INSTANCE.putFirebaseToken(context, newToken);
        try {
            AndroidUtils.SendJsonToLua(new JSONObject().put("MSG_ID", "FcmPush_onToken").put("token", newToken));
        } catch (JSONException e) {
            Log.e(TAG, "setToken", e);
        }
    }
}
