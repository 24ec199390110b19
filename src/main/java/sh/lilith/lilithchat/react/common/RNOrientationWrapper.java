/*
 * Answers orientation and safe-area queries from JavaScript through Promises. The two orientation
 * values come from ScreenStateEmitter.getInstance().
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/**
 * Reports orientation values held by ScreenStateEmitter, read at the time of each call.
 */
public class RNOrientationWrapper extends ReactContextBaseJavaModule {
    public RNOrientationWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCOrientation";
    }

    @ReactMethod
    public void actualOrientation(Promise promise) {
        // Goes through the emitter's getter, while orientation() below reads the public field
        // directly; the two can differ.
        promise.resolve(ScreenStateEmitter.getInstance().getActualOrientation());
    }

    @ReactMethod
    public void orientation(Promise promise) {
        promise.resolve(ScreenStateEmitter.getInstance().orientation);
    }

    @ReactMethod
    public void safeAreaInsets(Promise promise) {
        // createArray may return null. In that case the promise resolves with null instead of an
        // array.
        WritableArray array = RNBridgeUtils.createArray();
        if (array != null) {
            // All four inset entries are always zero, so JavaScript never receives a real inset on
            // this platform.
            array.pushInt(0);
            array.pushInt(0);
            array.pushInt(0);
            array.pushInt(0);
        }
        promise.resolve(array);
    }
}
