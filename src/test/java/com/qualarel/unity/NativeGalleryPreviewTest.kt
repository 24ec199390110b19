/*
 * Tests the gallery preview fragment and activity. The fragment is built with a callback and the
 * pick intent. Once added, it starts the preview activity for a result. The preview shows the
 * picked image and returns the pick's URI when confirmed. The fragment then passes the result code
 * and its original pick intent to the callback. A second test checks that a fragment recreated
 * without its pick removes itself.
 */
package com.qualarel.unity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The gallery's preview fragment opens the preview screen for the picked item, whose confirmation reaches the pick's operation. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NativeGalleryPreviewTest {

    @Test
    fun pickedItemIsPreviewedAndConfirmed() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).checkActivities(true)
        // A real 8x6 PNG in the app's files, so the preview has an image to decode.
        val picked = Uri.fromFile(File(app.filesDir, "picked.png").apply {
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 6, 1), "png", this)
        })
        val gallery = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pick = Intent().setData(picked)
        val answers = mutableListOf<Pair<Int, Intent?>>()
        // The callback records each answer so the test can check what the fragment hands on.
        val fragment = NativeGalleryPreviewFragment({ code, data -> answers += code to data }, pick)
        gallery.fragmentManager.beginTransaction().add(fragment, "preview").commitNow()

        // Adding the fragment is enough to start the preview for a result.
        val started = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(96747, started.requestCode)
        val preview = Robolectric.buildActivity(NativeGalleryPreviewActivity::class.java, started.intent).setup().get()
        // The preview's layout is built in code: the first child is the image and the second is a
        // row of buttons.
        val root = preview.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        assertNotNull((root.getChildAt(0) as ImageView).drawable)

        (root.getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        assertTrue(preview.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
        assertEquals(picked, shadowOf(preview).resultIntent.data)

        // the confirmation comes back to the fragment, which hands the pick to its operation
        shadowOf(gallery).receiveResult(started.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        // The callback gets the pick intent the fragment was built with, not the preview's result
        // intent.
        assertEquals(listOf(Activity.RESULT_OK to pick), answers)
    }

    @Test
    fun previewRestoredWithoutItsPickGoesAway() {
        val gallery = Robolectric.buildActivity(Activity::class.java).setup()
        val fragment = NativeGalleryPreviewFragment({ _, _ -> }, Intent().setData(Uri.parse("content://picked/1")))
        gallery.get().fragmentManager.beginTransaction().add(fragment, "preview").commitNow()

        // recreated, e.g. after a rotation: the platform restores the fragment without its pick
        gallery.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // With nothing to preview, the restored fragment removed itself once the looper ran.
        assertNull(gallery.get().fragmentManager.findFragmentByTag("preview"))
    }
}
