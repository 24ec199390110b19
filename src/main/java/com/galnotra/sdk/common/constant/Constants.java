package com.galnotra.sdk.common.constant;

/**
 * Groups of constants reached as Constants.Xxx.NAME.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * The broadcast actions and extras; the same members as the top-level BroadcastConstants.
     */
    public static class BroadcastConstants extends com.galnotra.sdk.common.constant.BroadcastConstants {
    }

    /**
     * Names of the SDK's SharedPreferences files.
     */
    public interface SPConstants {
        String SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account";
        String SP_NAME_LAST_LOGINTYPE = "lilith_sdk_last_login_type";
        String SP_NAME_ODD_DEVICE_RECORD = "lilith_sdk_odd_device_record";
    }
}
