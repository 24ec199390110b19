/*
 * Lists two vendors, each with a name and a numeric id, and maps an id back to its constant.
 */
package com.galnotra.sdk.account.interfaces.account

enum class Vendor(val vendorName: String, val id: Int) {
    CHUANG_LAN("chuanglan", 1),
    ALI_YUN("aliyun", 2);

    companion object {
        /**
         * Scans values() in order and returns null for an unmatched id, such as 3.
         */
        fun fromId(id: Int): Vendor? {
            for (vendor in values()) {
                if (vendor.id == id) {
                    return vendor
                }
            }
            return null
        }
    }
}
