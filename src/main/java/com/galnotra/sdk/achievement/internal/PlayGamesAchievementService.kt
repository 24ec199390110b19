/*
 * Maps unified ids to Play Games ids through achievementConfig in both directions, reading the
 * config on every call. Every call gets its client from the current top activity. Submits resolve
 * the id, call Play Games and map the task result to a code. Loads translate Play Games
 * achievements back into AchievementInfo under unified ids.
 */
package com.galnotra.sdk.achievement.internal

import com.galnotra.sdk.achievement.AchievementInfo
import com.galnotra.sdk.achievement.AchievementLoadCallback
import com.galnotra.sdk.achievement.AchievementState
import com.galnotra.sdk.achievement.AchievementSubmitCallback
import com.galnotra.sdk.achievement.AchievementUICallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.lifecycle.SDKUIState
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.tasks.Task

/**
 * 成就的 Play Games 实现：统一 ID 是配置 achievement_config 的 key，其条目给出 Play Games 的成就 ID。
 * 结果在主线程回调；Play Games 未登录时为 ERR_PGS_NOT_LOGGED_IN。
 */
class PlayGamesAchievementService : AchievementService {

    /**
     * Null when no activity is on top. Every caller then reports ERR_ACHIEVEMENT_UNKNOWN with "no
     * activity".
     */
    private fun client(): AchievementsClient? =
        SDKUIState.getInstance().getTopActivity()?.let { PlayGames.getAchievementsClient(it) }

    /**
     * Only an ApiException with SIGN_IN_REQUIRED maps to not logged in. Any other failure, or a
     * failure without an ApiException, maps to unknown.
     */
    private fun errorCode(task: Task<*>): Int =
        if ((task.exception as? ApiException)?.statusCode == CommonStatusCodes.SIGN_IN_REQUIRED) {
            ErrorConstants.ERR_PGS_NOT_LOGGED_IN
        } else {
            ErrorConstants.ERR_ACHIEVEMENT_UNKNOWN
        }

    /**
     * The id is checked before the client, so an unknown id is reported even when there is no
     * activity. The early failures are posted with runOnUiThread. Success is reported as code 0
     * with a null message.
     */
    private fun submit(unifiedId: String, callback: AchievementSubmitCallback, call: (AchievementsClient, String) -> Task<Boolean>) {
        val googleId = SDKConfig.configParams.achievementConfig?.get(unifiedId)?.googleId
            ?: return runOnUiThread { callback.onResult(false, ErrorConstants.ERR_ACHIEVEMENT_ID_INVALID, "no achievement $unifiedId") }
        val client = client()
            ?: return runOnUiThread { callback.onResult(false, ErrorConstants.ERR_ACHIEVEMENT_UNKNOWN, "no activity") }
        call(client, googleId).addOnCompleteListener { task ->
            if (task.isSuccessful) callback.onResult(true, 0, null) else callback.onResult(false, errorCode(task), task.exception?.message)
        }
    }

    /**
     * Sets the step count to the given value.
     */
    override fun setAchievementSteps(unifiedId: String, steps: Int, callback: AchievementSubmitCallback) =
        submit(unifiedId, callback) { client, id -> client.setStepsImmediate(id, steps) }

    /**
     * Adds the given steps to the current count.
     */
    override fun setAchievementIncrementSteps(unifiedId: String, steps: Int, callback: AchievementSubmitCallback) =
        submit(unifiedId, callback) { client, id -> client.incrementImmediate(id, steps) }

    /** The player's achievements that the config names, under their unified ids. */
    override fun loadAchievements(callback: AchievementLoadCallback) {
        val client = client()
            ?: return runOnUiThread { callback.onResult(false, ErrorConstants.ERR_ACHIEVEMENT_UNKNOWN, "no activity", null) }
        // false is passed to load, which lets Play Games serve cached data.
        client.load(false).addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener callback.onResult(false, errorCode(task), task.exception?.message, null)
            // Maps Play Games id to unified id. If two config keys share one Play Games id,
            // associate keeps the later key. Achievements that appear in no config entry are
            // dropped from the list.
            val unifiedIds = SDKConfig.configParams.achievementConfig.orEmpty().entries.associate { it.value.googleId to it.key }
            val buffer = task.result.get()
            val list = buffer.mapNotNull { a -> unifiedIds[a.achievementId]?.let { info(it, a) } }
            // Released after the list has been built. The returned AchievementInfo objects hold
            // plain values taken from the buffer.
            buffer.release()
            callback.onResult(true, 0, null, list)
        }
    }

    /**
     * A non-incremental achievement counts as one step: unlocked gives 1 of 1 and 100.0 percent,
     * otherwise 0 of 1 and 0.0. An incremental one with 3 of 10 steps gives 30.0.
     */
    private fun info(unifiedId: String, a: Achievement): AchievementInfo {
        val incremental = a.type == Achievement.TYPE_INCREMENTAL
        val total = if (incremental) a.totalSteps else 1
        val current = if (incremental) a.currentSteps else if (a.state == Achievement.STATE_UNLOCKED) 1 else 0
        // Any state other than unlocked or revealed is reported as HIDDEN.
        val state = when (a.state) {
            Achievement.STATE_UNLOCKED -> AchievementState.UNLOCKED
            Achievement.STATE_REVEALED -> AchievementState.REVEALED
            else -> AchievementState.HIDDEN
        }
        return AchievementInfo(unifiedId, a.name, a.description, state, current, total,
            current * 100.0 / total, a.lastUpdatedTimestamp)
    }

    /** Play Games' own achievements screen, over the top activity. */
    override fun showAchievementsUI(callback: AchievementUICallback) {
        val client = client()
            ?: return runOnUiThread { callback.onResult(false, ErrorConstants.ERR_ACHIEVEMENT_UNKNOWN, "no activity") }
        client.achievementsIntent.addOnCompleteListener { task ->
            val activity = SDKUIState.getInstance().getTopActivity()
            if (task.isSuccessful && activity != null) {
                // Success here only means the screen was started.
                activity.startActivityForResult(task.result, REQUEST_ACHIEVEMENTS)
                callback.onResult(true, 0, null)
            } else {
                callback.onResult(false, errorCode(task), task.exception?.message)
            }
        }
    }

    private companion object {
        const val REQUEST_ACHIEVEMENTS = 9003
    }
}
