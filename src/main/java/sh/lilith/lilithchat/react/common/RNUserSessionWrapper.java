/*
 * Exposes the current user and the verification service to JavaScript through the React Native
 * module LLCUserSession. Each method calls the AccountManager or VerifyManager singleton and
 * resolves its promise synchronously, with the result or with true.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.module.verify.VerifyManager;

public class RNUserSessionWrapper extends ReactContextBaseJavaModule {

    public RNUserSessionWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void userInfo(Promise promise) {
        // getCurrentUser() must be non-null here, since its map is taken directly.
        WritableMap map = AccountManager.getInstance().getCurrentUser().toWritableMap();
        promise.resolve(map);
    }

    @ReactMethod
    public void shouldTriggerCaptcha(Promise promise) {
        // A captcha is reported as due exactly when a challenge object exists, and the challenge
        // itself is not sent to JS.
        Object logic = VerifyManager.getInstance().getCaptchaChallenge();
        boolean result = (logic != null);
        promise.resolve(result);
    }

    @ReactMethod
    public void startVerifyService(int userId, Promise promise) {
        // userId crosses the bridge as an int, so it must fit in 32 bits. true only confirms that
        // the call returned.
        VerifyManager.getInstance().startVerifyService(userId);
        promise.resolve(true);
    }

    @Override
    public String getName() {
        return "LLCUserSession";
    }
}
