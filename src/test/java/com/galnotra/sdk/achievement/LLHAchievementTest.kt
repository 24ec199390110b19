/*
 * Drives the game-facing LLHAchievement calls after a full SDK init, with one achievement mapped
 * from a unified id to a Play Games id. It checks the success flag and code that each callback
 * reports, plus the list for loadAchievements. Callbacks write into one shared list, which a local
 * helper reads back one entry per call after draining the main looper.
 */
package com.galnotra.sdk.achievement

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.core.bean.AchievementItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The game's achievement calls reach Play Games through the service that the SDK's init registers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LLHAchievementTest {

    @Test
    fun theGamesCallsReachPlayGamesWhichAsksForASignedInPlayer() {
        LilithSDK.getInstance().init(RuntimeEnvironment.getApplication(), true)
        // the config's achievements: unified id -> Play Games id
        SDKConfig.configParams.achievementConfig = mapOf("ach_win_10" to AchievementItem().apply { googleId = "CgkIroc_win_10" })
        Robolectric.buildActivity(Activity::class.java).setup()
        val results = mutableListOf<String>()
        // removeAt(0) throws if the call has not answered once the looper is idle. A second answer
        // from one call would shift all later checks by one.
        fun after(call: () -> Unit): String {
            call()
            shadowOf(Looper.getMainLooper()).idle()
            return results.removeAt(0)
        }
        // no player is signed in to Play Games here
        val notSignedIn = "false 10080101"
        assertEquals(notSignedIn, after { LLHAchievement.setAchievementSteps("ach_win_10", 3) { ok, code, _ -> results += "$ok $code" } })
        assertEquals(notSignedIn, after { LLHAchievement.setAchievementIncrementSteps("ach_win_10", 1) { ok, code, _ -> results += "$ok $code" } })
        // loadAchievements also reports its list, which is null here, hence the trailing null in
        // the expected string.
        assertEquals("$notSignedIn null", after { LLHAchievement.loadAchievements { ok, code, _, list -> results += "$ok $code $list" } })
        assertEquals(notSignedIn, after { LLHAchievement.showAchievementsUI { ok, code, _ -> results += "$ok $code" } })
        // an id that the config doesn't name, and none
        assertEquals("false 10080103", after { LLHAchievement.setAchievementSteps("ach_lose", 1) { ok, code, _ -> results += "$ok $code" } })
        // The null id gets 10080104, a different code from the unmapped id's 10080103, so the two
        // cases can be told apart.
        assertEquals("false 10080104", after { LLHAchievement.setAchievementIncrementSteps(null, 1) { ok, code, _ -> results += "$ok $code" } })
    }
}
