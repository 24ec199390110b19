package com.vellavia.sdk;

/** The outcome of LiLithSDKUtils.Init; fail gets the SDK's error code as a string. */
public interface SDKInitResultOperation {
    void success();

    void fail(String error_code);
}
