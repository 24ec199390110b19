/*
 * Lets a web page start the switch-or-link account flow and hear its outcome. The constructor
 * registers an observer with the SDK. When the SDK reports that a switch finished or failed, the
 * observer builds a JSON object and sends it to the page as a "switch" event. The page tells the
 * two outcomes apart by whether the payload holds "error" or "appUid" and "appToken".
 */
package com.galnotra.sdk.special.uiless.js;

import android.app.Activity;

import com.galnotra.sdk.BridgeTarget;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.LilithSDKUILess;

import org.json.JSONException;
import org.json.JSONObject;

public class UILessJSInterface extends BridgeTarget {

    public UILessJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        super(activity, webView);

        LilithSDK.getInstance(LilithSDKUILess.class).addSDKObserver(sdkObserver);
    }

    /**
     * Nothing is returned here or through the callback; the outcome reaches the page later as the
     * observer's "switch" event.
     */
    @JSCall(name = "switch_or_link")
    public void switchOrLink(JSONObject arg, BridgeCallback callback) {
        LilithSDK.getInstance(LilithSDKUILess.class).switchOrLinkAccount(getActivity());
    }


    /**
     * Field initializers run before the rest of the constructor body, so this observer already
     * exists when the constructor registers it.
     */
    public final SDKObserver sdkObserver = new SDKObserver() {
        @Override
        public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
            JSONObject obj = new JSONObject();
            try {
                JSONObject loginTypeJson = new JSONObject();
                loginTypeJson.put("loginTypeValue", loginType.getLoginType());
                loginTypeJson.put("authTypeValue", loginType.getAuthType());
                obj.put("loginType", loginTypeJson);
                // Sent as a string, so a uid above 2^53 keeps every digit when the page parses it
                // as a JavaScript number.
                obj.put("appUid", String.valueOf(uid));
                obj.put("appToken", token);
            } catch (JSONException e) {
                // If a put throws, the event is still sent, holding only the fields put before the
                // failure.
                e.printStackTrace();
            }
            sendEvent("switch", obj);

        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            JSONObject obj = new JSONObject();
            try {
                JSONObject errorJson = new JSONObject();
                errorJson.put("code", errorCode);
                errorJson.put("message", "");
                obj.put("error", errorJson);

                // Same loginType shape as in the success event, so the page can read it the same
                // way in both cases.
                JSONObject loginTypeJson = new JSONObject();
                loginTypeJson.put("loginTypeValue", loginType.getLoginType());
                loginTypeJson.put("authTypeValue", loginType.getAuthType());
                obj.put("loginType", loginTypeJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendEvent("switch", obj);
        }


    };
}
