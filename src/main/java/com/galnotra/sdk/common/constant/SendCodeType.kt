/*
 * Names the two channels a code can be sent through, email or phone.
 */
package com.galnotra.sdk.common.constant

enum class SendCodeType(val type: String) {
    EMAIL("email"),
    PHONE("phone"),
}
