package com.facebook.react.modules.core;

/** Stand-in for React Native's DeviceEventManagerModule: its JS module for events that JS listens to by name. */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
