package com.galnotra.sdk.compliance.abuse;

import com.galnotra.sdk.common.constant.BroadcastConstants;

/**
 * The kind of anti-addiction heartbeat result passed to SDKObserver.onAbusePrevention: none, or
 * the limit that the server's answer names by its broadcast type.
 */
public enum HeartBeatType {
    Normal(0),
    GuestTimeout(BroadcastConstants.TYPE_GUEST_TIMEOUT),
    ChildrenTimeout(BroadcastConstants.TYPE_CHILDREN_TIMEOUT),
    ChildrenForbiddenTime(BroadcastConstants.TYPE_CHILDREN_FORBIDDEN_TIME),
    OnceOnlineLimit(BroadcastConstants.TYPE_CHILDREN_ONCE_ONLINE_LIMIT),
    OneDayOnlineLimit(BroadcastConstants.TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT);

    private final int type;

    HeartBeatType(int type) {
        this.type = type;
    }

    /** The constant of a broadcast type; Normal for 0 or a type that is none of these. */
    public static HeartBeatType fromType(int type) {
        for (HeartBeatType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return Normal;
    }
}
