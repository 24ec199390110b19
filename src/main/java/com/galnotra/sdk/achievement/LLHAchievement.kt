/*
 * Public entry point that checks caller arguments and forwards achievement requests to the
 * AchievementService that ServiceManager resolves, or to NullAchievementService when none is
 * registered. The service is looked up again on every call, so an implementation registered later
 * is used by the next request. Each method first drops a request whose callback is null, only
 * logging an error, because there would be nowhere to deliver the result. The two submit methods
 * then reject a null unifiedId by posting a failure to the main thread.
 */
package com.galnotra.sdk.achievement

import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.achievement.internal.AchievementService
import com.galnotra.sdk.achievement.internal.NullAchievementService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.util.LLog
import kotlin.jvm.JvmStatic

/**
 * 成就 SDK 对外入口。
 *
 * 通过 [ServiceManager] 拿到实现，
 * 没有时降级到 [NullAchievementService]（回调返回"service 未就绪"错误）。
 */
object LLHAchievement {

    private const val TAG = "LLHAchievement"

    /**
     * This is bound to the main looper, so a null-id failure reaches the callback on the UI
     * thread, and only after the submit method has returned.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Falls back to the null-object service instead of returning null, so the public methods can
     * call it without a null check.
     */
    private fun getService(): AchievementService = ServiceManager.getInstance()
        .get(AchievementService::class.java)
        ?: NullAchievementService

    /**
     * 绝对值提交成就进度（setSteps）。
     *
     * @param unifiedId 平台成就 ID。
     * @param steps 当前进度绝对值。
     * @param callback 结果回调。
     */
    @JvmStatic
    fun setAchievementSteps(
        unifiedId: String?,
        steps: Int,
        callback: AchievementSubmitCallback?,
    ) {
        if (callback == null) {
            LLog.e(TAG, "setAchievementSteps: callback is null; cannot deliver result")
            return
        }
        // A null id fails with ERR_ACHIEVEMENT_PARAM_INVALID. Steps is passed through as given,
        // including zero or negative values.
        if (unifiedId == null) {
            mainHandler.post {
                callback.onResult(false, ErrorConstants.ERR_ACHIEVEMENT_PARAM_INVALID, "unifiedId is null")
            }
            return
        }
        getService().setAchievementSteps(unifiedId, steps, callback)
    }

    /**
     * 增量提交成就进度（increaseSteps）。
     *
     * @param unifiedId 平台成就 ID。
     * @param steps 增量步数（正值累加）。
     * @param callback 结果回调。
     */
    @JvmStatic
    fun setAchievementIncrementSteps(
        unifiedId: String?,
        steps: Int,
        callback: AchievementSubmitCallback?,
    ) {
        if (callback == null) {
            LLog.e(TAG, "setAchievementIncrementSteps: callback is null; cannot deliver result")
            return
        }
        if (unifiedId == null) {
            mainHandler.post {
                callback.onResult(false, ErrorConstants.ERR_ACHIEVEMENT_PARAM_INVALID, "unifiedId is null")
            }
            return
        }
        getService().setAchievementIncrementSteps(unifiedId, steps, callback)
    }

    /**
     * 加载所有成就。
     *
     * @param callback 结果回调（成功时携带成就列表）。
     */
    @JvmStatic
    fun loadAchievements(callback: AchievementLoadCallback?) {
        if (callback == null) {
            LLog.e(TAG, "loadAchievements: callback is null; cannot deliver result")
            return
        }
        getService().loadAchievements(callback)
    }

    /**
     * 显示平台成就列表 UI。
     *
     * @param callback 结果回调。
     */
    @JvmStatic
    fun showAchievementsUI(callback: AchievementUICallback?) {
        if (callback == null) {
            LLog.e(TAG, "showAchievementsUI: callback is null; cannot deliver result")
            return
        }
        getService().showAchievementsUI(callback)
    }
}
