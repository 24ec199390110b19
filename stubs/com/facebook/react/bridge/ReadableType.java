package com.facebook.react.bridge;

/** Stand-in for React Native's ReadableType (the runtime is not served; see README "Stand-ins"). */
public enum ReadableType { Null, Boolean, Number, String, Map, Array }
