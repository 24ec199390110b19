/*
 * Checks two of the image picker's Util helpers under Robolectric. copyFile must overwrite an
 * existing target with the source's exact bytes and return false when the source is missing.
 * showToast, called from a worker thread, must post its toast to the main looper rather than show
 * it at once.
 */
package net.solrilor.android.lib.lightimagepicker.util

import android.app.Application
import android.os.Looper
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The image picker's helpers (saving a picked image, telling the player). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun copyFileReplacesTheTargetAndRefusesAMissingSource() {
        val source = File(app.filesDir, "image.jpg").apply { writeBytes(ByteArray(10_000) { it.toByte() }) }
        // The target already holds different text, so the byte comparison below shows that
        // copyFile replaced it and left none of the old content.
        val target = File(app.cacheDir, "saved.jpg").apply { writeText("an older, longer file than the copy ...") }
        assertTrue(Util.copyFile(source, target))
        assertTrue(source.readBytes().contentEquals(target.readBytes()))
        assertFalse(Util.copyFile(File(app.filesDir, "missing.jpg"), target))
    }

    @Test
    fun toastFromAWorkerThreadShowsOnTheMainThread() {
        thread { Util.showToast(app, "image saved") }.join()
        // The worker thread has been joined, yet no toast exists until the main looper is idled,
        // so the toast can only have been posted there.
        assertNull(ShadowToast.getLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("image saved", ShadowToast.getTextOfLatestToast())
    }
}
