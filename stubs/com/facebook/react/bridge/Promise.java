package com.facebook.react.bridge;

/** Stand-in for React Native's Promise: how a native module answers a JS call (a value, or an error). */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message, Throwable throwable);
}
