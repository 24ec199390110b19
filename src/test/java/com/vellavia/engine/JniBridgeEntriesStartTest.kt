package com.vellavia.engine

import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.parkway.useParkwayEndpoint
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * Each of JniBridge's static entries, called once as the engine calls it (GameRun), with the game started and
 * listening. (A JVM of its own, as GameStartTest: the entries leave the SDK's state as a game's session does.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class JniBridgeEntriesStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = GameRun.startStandInsOnFreePorts()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = GameRun.stopStandIns()
    }

    @Test
    fun theForeignBuildAnswersEveryEntryAndOnlyTheDomesticOnesThrow() {
        useParkwayEndpoint(GameRun.parkway.url())
        val run = GameRun().apply { stepMillis = 300 }
        run.launch(JniBridge())
        run.click("positiveButton")
        run.jni("start", "")
        val texts = mapOf("setLanguage" to "en", "initSDKConfig" to "prod")
        val entries = JniBridge::class.java.declaredMethods.filter {
            Modifier.isStatic(it.modifiers) && !it.isSynthetic && it.name !in setOf("setInstance", "getInstance", "onActivityCreated", "start")
        }.sortedBy { it.name }
        val thrown = mutableMapOf<String, String?>()
        for (entry in entries) {
            val args = entry.parameterTypes.joinToString(",") {
                when (it) {
                    String::class.java -> texts[entry.name] ?: "https://127.0.0.1:9/page"
                    Array<String>::class.java -> "k|v"
                    Double::class.javaPrimitiveType -> "0.99"
                    else -> "1" // a number, or the game's activity
                }
            }
            try {
                run.jni(entry.name, args)
            } catch (e: InvocationTargetException) {
                thrown[entry.name] = e.targetException.message
            }
        }
        // only the domestic build's WeChat, QQ and Weibo entries are refused by the SDK of this build
        val domestic = Regex("wechat.*|qq.*|weibo.*|initWeibo|isQQInstalled|isWXInstalled|joinQQGroup")
        assertEquals(entries.map { it.name }.filter { domestic.matches(it) }.associateWith { "Invalid method invocation..." }, thrown)
        run.finishAll()
    }
}
