/*
 * Forwards an arbitrary command path and parameter map from JavaScript to WhmpClient.post, sending
 * the parameters as a JSON string, and resolves the promise with the response code, message and
 * converted body. It is registered as the React Native module "LLCHttpDataClient". Parameters that
 * cannot be converted are rejected before any request is made.
 */
package sh.lilith.lilithchat.react.network;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpClient;

public class RNHttpDataClientWrapper extends ReactContextBaseJavaModule {
    public RNHttpDataClientWrapper(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @ReactMethod
    public void sendRequest(String command, ReadableMap params, final Promise promise){
        JSONObject p = null;
        try {
            p = ReactJsonConverter.toJSONObject(params);
            // This command needs request_id as a number, but it arrives as a string from JS, so it
            // is parsed to Long. A missing or non-numeric value throws, and the request is then
            // sent with the params unchanged.
            if(command.equals("/whmp/friend.acceptRequest")) {
                p.put("request_id", Long.valueOf(p.getString("request_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // p stays null only when the conversion itself threw or returned null.
        if(p == null) {
            promise.reject("E_INVALID_PARAMS", "Failed to convert request params to JSON", null);
            return;
        }

        WhmpClient.post(command, p.toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject responseBody, int errorCode, String errorMsg) {
                WritableMap rsp = RNBridgeUtils.createMap();
                // Without a map the promise is never settled.
                if(rsp == null) return;

                rsp.putInt("code", errorCode);
                rsp.putString("message", errorMsg);
                try {
                    rsp.putMap("data", ReactJsonConverter.toWritableMap(responseBody));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                promise.resolve(rsp);
            }
        });
    }

    @Override
    public String getName() {
        return "LLCHttpDataClient";
    }
}
