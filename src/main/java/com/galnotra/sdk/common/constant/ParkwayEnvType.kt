/*
 * Two parkway environments, each holding its config string.
 */
package com.galnotra.sdk.common.constant

/**
 * parkway 配置的环境：meta_info.environment 为 "prod" 时是正式环境，其余（包括未取到）都按测试环境处理
 */
enum class ParkwayEnvType(val environment: String) {
    PROD("prod"),
    TEST("test");

    companion object {
        @JvmStatic
        fun isProd(environment: String?): Boolean = environment == PROD.environment

        /**
         * Any value other than exactly "prod", including null or "PROD", maps to TEST.
         */
        @JvmStatic
        fun fromParkwayEnv(environment: String?): ParkwayEnvType = if (isProd(environment)) PROD else TEST
    }
}
