/*
 * Three achievement states, each printing as its lowercase English name via toString.
 */
package com.galnotra.sdk.achievement

/**
 * 成就状态。toString() 返回英文小写状态名。
 */
enum class AchievementState(val stateString: String) {
    HIDDEN("hidden"),
    REVEALED("revealed"),
    UNLOCKED("unlocked");

    override fun toString(): String = stateString
}
