package com.galnotra.sdk.gamekit.share

import android.app.Activity
import android.app.Application
import android.content.pm.PackageInfo
import android.os.Looper
import com.galnotra.sdk.base.activity.ActionHandleActivity
import com.galnotra.sdk.base.model.WBSuperGroupObject
import com.galnotra.sdk.base.service.SDKRemoteCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ParkShareManager's platform shares, run by the share screen (ActionHandleActivity). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParkShareManagerTest {

    @Test
    fun sharesRunInTheShareScreenAndAnswerTheCallback() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<String>()
        val callback = SDKRemoteCallback { success, code, _ -> results += "$success $code" }

        // QQ is not installed: -3 at once, nothing opens
        ParkShareManager.shareToQQ(game, ParkShareParam(ParkShareType.PHOTO), callback)
        assertEquals(listOf("false -3"), results)

        // TikTok is not checked; the share screen finds no TikTok share in this build: -1
        val video = ParkShareParam(ParkShareType.VIDEO).apply { photoPathList = arrayListOf("/sdcard/clip.mp4") }
        ParkShareManager.shareToTiktok(game, video, callback)
        val tiktok = shadowOf(game).nextStartedActivity
        assertEquals(ActionHandleActivity::class.java.name, tiktok.component?.className)
        assertEquals(13, tiktok.getIntExtra("action_id", 0))
        Robolectric.buildActivity(ActionHandleActivity::class.java, tiktok).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("false -3", "false -1"), results)

        // a text share is no TikTok share: -4, and its callback is dropped
        ParkShareManager.shareToTiktok(game, ParkShareParam(ParkShareType.TEXT), callback)
        assertEquals("false -4", results.last())

        // with Weibo installed the super group travels to the share screen
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = "com.sina.weibo" })
        ParkShareManager.shareToWeiboStore(game, WBSuperGroupObject().apply { sgName = "Heroes" }, callback)
        val weibo = shadowOf(game).nextStartedActivity
        assertEquals("Heroes", weibo.getBundleExtra("action_bundle")!!
            .getParcelable<WBSuperGroupObject>("share_super_group")!!.sgName)
    }
}
