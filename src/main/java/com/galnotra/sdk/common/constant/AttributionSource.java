/*
 * Lists the attribution SDK types, each with a fixed integer code returned by getValue.
 */
package com.galnotra.sdk.common.constant;

/**
 * 归因 SDK 类型
 *
 */
public enum AttributionSource {
    APPSFLYER(0),
    ADJUST(1);

    private final int value;

    AttributionSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
