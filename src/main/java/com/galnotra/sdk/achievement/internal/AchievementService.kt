package com.galnotra.sdk.achievement.internal

import com.galnotra.sdk.achievement.AchievementLoadCallback
import com.galnotra.sdk.achievement.AchievementSubmitCallback
import com.galnotra.sdk.achievement.AchievementUICallback

/**
 * 成就模块 SPI 接口，实现通过 ServiceManager 获取。
 */
interface AchievementService {

    /**
     * 绝对值提交成就进度（setSteps）。
     *
     * @param unifiedId 平台成就 ID。
     * @param steps 当前进度绝对值。
     * @param callback 结果回调。
     */
    fun setAchievementSteps(
        unifiedId: String,
        steps: Int,
        callback: AchievementSubmitCallback,
    )

    /**
     * 增量提交成就进度（increaseSteps）。
     *
     * @param unifiedId 平台成就 ID。
     * @param steps 增量步数（正值累加）。
     * @param callback 结果回调。
     */
    fun setAchievementIncrementSteps(
        unifiedId: String,
        steps: Int,
        callback: AchievementSubmitCallback,
    )

    /**
     * 加载所有成就。
     *
     * @param callback 结果回调（成功时携带成就列表）。
     */
    fun loadAchievements(callback: AchievementLoadCallback)

    /**
     * 显示平台成就列表 UI。
     *
     * @param callback 结果回调。
     */
    fun showAchievementsUI(callback: AchievementUICallback)
}
