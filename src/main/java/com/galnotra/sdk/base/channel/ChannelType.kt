/*
 * Lists the supported channels, each tied to the lowercase name used to look it up.
 */
package com.galnotra.sdk.base.channel

enum class ChannelType(val channelName: String) {
    OPPO("oppo"),
    VIVO("vivo"),
    MI("mi"),
    HONOR("honor"),
    UNI_MI("uni_mi"),
    UNI_OPPO("uni_oppo"),
    UNI_VIVO("uni_vivo"),
    UNI_HONOR("uni_honor"),
    UNI_HUAWEI("uni_huawei"),
    UNI_TAPTAP("uni_taptap");

    companion object {
        /**
         * This is a linear, case-sensitive match: "uni_mi" returns UNI_MI, while "UNI_MI", an
         * unknown name or null returns null.
         */
        fun fromType(name: String?): ChannelType? {
            for (item in values()) {
                if (item.channelName == name) {
                    return item
                }
            }
            return null
        }
    }
}
