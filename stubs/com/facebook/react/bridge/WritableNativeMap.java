package com.facebook.react.bridge;

/** Stand-in for React Native's WritableNativeMap (a map held by the native bridge): a JavaOnlyMap here. */
public class WritableNativeMap extends JavaOnlyMap {
}
