/*
 * A React Native module registered as "LLCViewEvent" exposes a single query to JavaScript: the
 * container size, taken from ReactViewCommander and resolved on the promise unchanged.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNViewEventWrapper extends ReactContextBaseJavaModule {

    public RNViewEventWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCViewEvent";
    }

    @ReactMethod
    public void getContainerSize(Promise promise) {
        promise.resolve(ReactViewCommander.getContainerSize());
    }

}
