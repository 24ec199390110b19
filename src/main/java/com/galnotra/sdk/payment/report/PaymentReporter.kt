package com.galnotra.sdk.payment.report

import com.galnotra.sdk.common.constant.PayType

/**
 * 标准化辅助方法
 */
internal fun norm(value: Any?): String {
    // Null or the text "null" gives "". Otherwise the value is trimmed, e.g. " 12 " gives "12".
    return value?.toString()?.trim()?.takeIf { it != "null" }.orEmpty()
}

/**
 * PayType 转上报字符串
 */
internal fun PayType?.toReportValue(): String {
    // A null PayType is reported as TYPE_NONE's number.
    return (this ?: PayType.TYPE_NONE).payType.toString()
}
