/*
 * Maps the integer types 0, 1 and 2 to code format constants.
 */
package com.galnotra.sdk.account.interfaces.account

/**
 *验证码格式类型
 */
enum class CodeFormat(val type: Int) {
    NUMBER(0),
    ALPHABET(1),
    NUMBER_ALPHABET(2);

    companion object {
        /**
         * Linear scan over values(); any unmatched integer, e.g. 3, yields null.
         */
        fun fromType(type: Int): CodeFormat? {
            for (e in values()) {
                if (e.type == type) return e
            }
            return null
        }
    }
}
