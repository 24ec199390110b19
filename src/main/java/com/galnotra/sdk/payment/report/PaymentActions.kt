/*
 * Holds the string values for payment tracking: step action names, success or fail results, page
 * launch types and a decision mode. PaymentReporter writes the same strings as literals and reads
 * DOWNGRADE_LAUNCH_TYPES, so changing a value here does not change what the reporter sends.
 */
package com.galnotra.sdk.payment.report

/**
 * 支付埋点常量
 */
internal object PaymentActions {
    const val PAYMENT_REQUEST_RECEIVED = "payment_request_received"
    const val PRODUCT_QUERY_START = "product_query_start"
    const val PRODUCT_QUERY_FINISHED = "product_query_finished"
    const val ORDER_APPLY_START = "order_apply_start"
    const val ORDER_APPLY_FINISHED = "order_apply_finished"
    const val DECISION_FINISHED = "decision_finished"
    const val PAYMENT_PAGE_LAUNCH = "payment_page_launch"

    const val RESULT_SUCCESS = "success"
    const val RESULT_FAIL = "fail"

    const val LAUNCH_TYPE_DECISION_NATIVE = "decision_native"
    const val LAUNCH_TYPE_DECISION_CASHIER = "decision_cashier"
    const val LAUNCH_TYPE_DECISION_EXCEPTION = "decision_exception"
    const val LAUNCH_TYPE_USER_DOWNGRADE = "user_downgrade"
    const val LAUNCH_TYPE_SDK_DOWNGRADE = "sdk_downgrade"
    const val LAUNCH_TYPE_FORCE_IAP = "force_iap"

    const val DECISION_MODE_EXCEPTION = "exception"

    /**
     * buildReportContext checks launch types against this set, and a match forces force_iap to
     * "0".
     */
    val DOWNGRADE_LAUNCH_TYPES = setOf(
        LAUNCH_TYPE_USER_DOWNGRADE,
        LAUNCH_TYPE_SDK_DOWNGRADE,
    )
}
