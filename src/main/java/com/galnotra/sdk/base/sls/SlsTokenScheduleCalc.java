package com.galnotra.sdk.base.sls;

import java.util.Random;

/**
 * SLS 临时凭证刷新调度的纯时间计算。
 */
final class SlsTokenScheduleCalc {

    /** 在 sts 有效期的 95% 时重新请求 token。 */
    static final double RENEW_AHEAD_RATIO = 0.95;

    private SlsTokenScheduleCalc() {
    }

    /** 安全间隔 = max(maxRetry, 1) × 20s。 */
    static long computeInterval(int maxRetry) {
        // Retry counts below one are treated as one, so 0 or a negative value gives 20000 ms and 3
        // gives 60000 ms.
        return Math.max(maxRetry, 1) * 20 * 1000L;
    }

    /** 将秒数字符串解析为秒；空/非法 → 0。 */
    static long parseOrZero(String maxAgeSeconds) {
        long seconds = 0;
        if (maxAgeSeconds != null && !maxAgeSeconds.trim().isEmpty()) {
            try {
                seconds = Long.parseLong(maxAgeSeconds.trim());
            } catch (Exception ignore) {
            }
        }
        return seconds;
    }

    /**
     * 下次 token 请求的延迟。
     *
     * @param maxAgeSeconds max-age（秒）；空/非法按 0 处理
     * @param floor         最小安全下限（ms）；若 95%-TTL <= floor，
     *                      加 floor + 随机 0–100s 抖动
     */
    static long computeNextDelay(String maxAgeSeconds, long floor) {
        long seconds = parseOrZero(maxAgeSeconds);
        long millis = seconds * 1000L;
        // The cast truncates toward zero, so a max-age of "3600" gives 3420000 ms.
        long next = (long) (millis * RENEW_AHEAD_RATIO);
        if (next <= floor) {
            // At or below the floor the delay is raised. With max-age 0 and a floor of 20000, the
            // result is 20000 to 119999 ms.
            next += floor + new Random().nextInt(100000);
        }
        return next;
    }
}
