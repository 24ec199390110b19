package com.galnotra.sdk.achievement

/**
 * 单条成就：id / 名称 / 描述 / 状态 / 当前+总进度 / 完成百分比 / 上次上报时间。
 */
data class AchievementInfo(
    val id: String,
    val name: String,
    val description: String,
    val state: AchievementState,
    val currentSteps: Int,
    val totalSteps: Int,
    val percentComplete: Double,
    val lastReportDate: Long,
)
