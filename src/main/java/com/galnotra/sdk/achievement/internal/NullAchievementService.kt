/*
 * Fallback service that answers every achievement request with failure, ERR_UNSUPPORTED and a
 * not-ready message after logging a warning. All arguments except the callback are ignored. Each
 * result is handed to runOnUiThread rather than invoked directly.
 */
package com.galnotra.sdk.achievement.internal

import com.galnotra.sdk.achievement.AchievementLoadCallback
import com.galnotra.sdk.achievement.AchievementSubmitCallback
import com.galnotra.sdk.achievement.AchievementUICallback
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread

/**
 * 默认空实现：未装配实现时使用，避免 `ServiceManager.get()`
 * 返回 null 导致调用方抛 NPE。回调回 `onResult(false, ..., "achievement
 * service not ready")`。
 */
object NullAchievementService : AchievementService {

    private const val TAG = "NullAchievementService"
    /**
     * The same text is logged and passed to every callback.
     */
    private const val MSG = "achievement service not ready"

    override fun setAchievementSteps(
        unifiedId: String,
        steps: Int,
        callback: AchievementSubmitCallback,
    ) {
        LLog.w(TAG, "setAchievementSteps fallback: $MSG")
        runOnUiThread { callback.onResult(false, ErrorConstants.ERR_UNSUPPORTED, MSG) }
    }

    override fun setAchievementIncrementSteps(
        unifiedId: String,
        steps: Int,
        callback: AchievementSubmitCallback,
    ) {
        LLog.w(TAG, "setAchievementIncrementSteps fallback: $MSG")
        runOnUiThread { callback.onResult(false, ErrorConstants.ERR_UNSUPPORTED, MSG) }
    }

    override fun loadAchievements(callback: AchievementLoadCallback) {
        LLog.w(TAG, "loadAchievements fallback: $MSG")
        runOnUiThread {
            // The load callback receives null for the achievement list, because nothing was
            // loaded.
            callback.onResult(false, ErrorConstants.ERR_UNSUPPORTED, MSG, null)
        }
    }

    override fun showAchievementsUI(callback: AchievementUICallback) {
        LLog.w(TAG, "showAchievementsUI fallback: $MSG")
        runOnUiThread { callback.onResult(false, ErrorConstants.ERR_UNSUPPORTED, MSG) }
    }
}
