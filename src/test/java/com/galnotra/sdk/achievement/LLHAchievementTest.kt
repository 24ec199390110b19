package com.galnotra.sdk.achievement

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ACH-1: without an achievement service in the build, the game's calls answer "not ready". */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LLHAchievementTest {

    @Test
    fun everyCallAnswersOnTheMainThreadThatTheServiceIsNotReady() {
        val results = mutableListOf<String>()
        fun after(call: () -> Unit): String {
            call()
            shadowOf(Looper.getMainLooper()).idle()
            return results.removeAt(0)
        }
        assertEquals("false -13 achievement service not ready",
            after { LLHAchievement.setAchievementSteps("ach_win_10", 3) { ok, code, msg -> results += "$ok $code $msg" } })
        assertEquals("false 10080104 unifiedId is null",
            after { LLHAchievement.setAchievementIncrementSteps(null, 1) { ok, code, msg -> results += "$ok $code $msg" } })
        assertEquals("false -13 null",
            after { LLHAchievement.loadAchievements { ok, code, _, list -> results += "$ok $code $list" } })
        assertEquals("false -13",
            after { LLHAchievement.showAchievementsUI { ok, code, _ -> results += "$ok $code" } })
    }
}
