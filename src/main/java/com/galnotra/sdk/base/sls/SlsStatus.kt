package com.galnotra.sdk.base.sls

/**
 * SLS 的上报状态
 */
enum class SlsStatus(val value: Int) {
    /**
     * Values run from 1 to 6, one per status, in declaration order.
     */
    INITIAL(1), // 初始化

    INITIAL_RETRY(2), // 初始化重试

    REFRESH(3), // 刷新

    REFRESH_RETRY(4), // 刷新重试

    AUTH_FAILED(5), // 授权失败

    AUTH_FAILED_RETRY(6) // 授权失败后重试
}
