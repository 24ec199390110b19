package com.facebook.react.bridge;

import java.util.Map;

/** Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its instance's context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    /** The constants JS reads from the module (none unless the module gives some). */
    public Map<String, Object> getConstants() {
        return null;
    }
}
