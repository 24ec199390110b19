package com.facebook.react.bridge;

/** Stand-in for React Native's Promise: how a native module answers a JS call. */
public interface Promise {
    void resolve(Object value);
}
