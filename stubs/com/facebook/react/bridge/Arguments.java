package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Arguments. The real maps and arrays live in the native bridge; here
 * they are {@link JavaOnlyMap} and {@link JavaOnlyArray}, backed by Java collections.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
