/*
 * Callbacks of the achievement service. Each reports success, an error code and a message; a load
 * also carries the list, which is null on failure.
 */
package com.galnotra.sdk.achievement

/**
 * 成就提交（setSteps / increaseSteps）的结果：成功与否、错误码、说明。
 */
fun interface AchievementSubmitCallback {
    fun onResult(success: Boolean, code: Int, message: String?)
}

/**
 * 加载成就的结果；失败时 achievements 为 null。
 */
fun interface AchievementLoadCallback {
    fun onResult(success: Boolean, code: Int, message: String?, achievements: List<AchievementInfo>?)
}

/**
 * 显示成就列表 UI 的结果。
 */
fun interface AchievementUICallback {
    fun onResult(success: Boolean, code: Int, message: String?)
}
