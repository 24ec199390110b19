/*
 * Names the two ways a refresh is triggered: active or passive.
 */
package com.galnotra.sdk.sls;

public enum RefreshType {
    //主动刷新
    ACTIVE_REFRESH,
    //被动刷新
    PASSIVE_REFRESH;
}
