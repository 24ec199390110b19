/*
 * Calls LilithSDK.share on a plain activity and reads the chooser intent that Robolectric records:
 * the wrapped send intent's type, text and stream extras. It also checks that the stream URI opens
 * the same bytes through the content resolver. A file share, text-only shares with an empty or
 * null path, and a share with no text and a missing file are covered.
 */
package com.galnotra.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The game's share opens the system share sheet, with text only or a file as a content URI of the app's provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SystemShareTest {

    @Test
    fun shareOpensTheChooserWithTheFileOfTheAppsProvider() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shot = File(game.filesDir, "shot.png").apply { writeText("png bytes") }

        LilithSDK.getInstance().share(game, 10, "Look!", shot.path)
        val chooser = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        assertEquals("Look!", send.getStringExtra(Intent.EXTRA_TEXT))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.galvadex.roc.gp.lilith_file_provider/files/shot.png", uri.toString())
        // Reading the URI back through the content resolver shows the provider serves the bytes
        // written above.
        assertEquals("png bytes", game.contentResolver.openInputStream(uri)!!.reader().readText())

        // text only: the sheet opens with the text and no file
        LilithSDK.getInstance().share(game, 12, "Join my guild!", "")
        val text = shadowOf(game).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain" to "Join my guild!", text.type to text.getStringExtra(Intent.EXTRA_TEXT))
        assertNull(text.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // neither text nor file: nothing opens
        LilithSDK.getInstance().share(game, 12, "", File(game.filesDir, "none.txt").path)
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun textOnlyShareWithoutAFilePathOpensTheChooser() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()

        // A null path gives the same text/plain send as the empty path in the test above.
        LilithSDK.getInstance().share(game, 12, "Join my guild!", null)
        val text = shadowOf(game).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain" to "Join my guild!", text.type to text.getStringExtra(Intent.EXTRA_TEXT))
    }
}
