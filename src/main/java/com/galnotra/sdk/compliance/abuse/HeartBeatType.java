package com.galnotra.sdk.compliance.abuse;

/**
 * The kind of anti-addiction heartbeat result passed to SDKObserver.onAbusePrevention.
 */
public enum HeartBeatType {
}
