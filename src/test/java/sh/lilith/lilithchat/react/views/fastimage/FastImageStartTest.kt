/*
 * Loads images from the backend stub through the FastImageView view manager of a running chat
 * React instance, then checks the events sent to JS and what each ImageView shows. The stub
 * servers start once for the class and stop after it. The test starts the chat, waits for the
 * React root view's instance manager, and looks the manager up by name. It then creates views with
 * tags 41 and 42. Events are read back from reactContext.jsCalls as RCTEventEmitter calls, whose
 * argument array holds the view tag, the event name and the payload.
 */
package sh.lilith.lilithchat.react.views.fastimage

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import sh.lilith.lilithchat.open.ChatRun
import sh.lilith.lilithchat.open.ChatRun.await
import sh.lilith.lilithchat.open.ChatRun.backend
import sh.lilith.lilithchat.open.ReactViewManager
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The JS UI's FastImage as the chat's React instance makes it (its package's view manager): an image in the
 * chat's object storage (BackendStubServer) loads through Fresco into the view, and the load events reach JS.
 * Runs in a JVM of its own (the IM core's library), with Robolectric's real bitmap decoding.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FastImageStartTest {
    /**
     * The backend is shared by every test in the class, so it is started before the first test and
     * stopped after the last.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() = ChatRun.startServers()

        @JvmStatic
        @AfterClass
        fun stopServers() = backend.stop()
    }

    @Test
    fun aFastImageOfTheUiShowsItsServedImageAndTellsTheUi() {
        val activity = ChatRun.startChat("env-fast-image", 12001, ChatRun.host())
        ReactViewManager.getInstance().createReactView(null)
        // Later lines read reactRootView and its instance manager without null checks, so they
        // must wait until this poll sees the manager.
        await("the chat's React view") { ReactViewManager.getInstance().reactRootView?.reactInstanceManager != null }
        val instance = ReactViewManager.getInstance().reactRootView.reactInstanceManager
        val reactContext = instance.currentReactContext as ReactApplicationContext
        // The cast is unchecked because the list holds managers for many view types; first throws
        // if no manager is named FastImageView.
        @Suppress("UNCHECKED_CAST")
        val manager = instance.getOrCreateViewManagers(reactContext).first { it.name == "FastImageView" } as ViewManager<ImageView>

        /** Puts a width x height PNG of one colour on the backend; its URL. */
        fun serve(name: String, width: Int, height: Int, color: Int): String {
            // Encodes a solid-colour ARGB_8888 bitmap as PNG, which is lossless, so every decoded
            // pixel comes back as exactly the given colour.
            val png = ByteArrayOutputStream().also {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray()
            val url = backend.baseUrl() + "/oss/" + name
            // The upload must answer 200, so a failed PUT fails the test here and not later as a
            // load timeout.
            with(URL(url).openConnection() as HttpURLConnection) {
                requestMethod = "PUT"
                doOutput = true
                outputStream.use { it.write(png) }
                assertEquals(200, responseCode)
            }
            return url
        }
        val url = serve("fast-image.png", 7, 5, Color.RED)

        val props = Arguments.createMap().apply {
            putMap("source", Arguments.createMap().apply { putString("uri", url) })
            putString("resizeMode", "contain")
        }
        val view = manager.createView(41, ThemedReactContext(reactContext, activity), props)
        // A lambda, so each call re-reads jsCalls and includes events that arrived since the last
        // call.
        val events = { reactContext.jsCalls.filter { it[0] == "RCTEventEmitter" }.map { it[2] as Array<*> } }
        await("the image's load") { events().any { it[1] == "onFastImageLoadEnd" } }

        // Exactly these three events in this order and no others, all for tag 41.
        assertEquals(listOf("onFastImageLoadStart", "onFastImageLoad", "onFastImageLoadEnd"), events().map { it[1] })
        assertEquals(listOf(41, 41, 41), events().map { it[0] })
        // The onFastImageLoad payload carries the decoded size, here 7 by 5.
        val size = events()[1][2] as ReadableMap
        assertEquals(listOf(7, 5), listOf(size.getInt("width"), size.getInt("height")))
        val shown = (view.drawable as BitmapDrawable).bitmap
        // Pixel (3, 2) is the centre of the 7 x 5 image.
        assertEquals(listOf(7, 5, Color.RED), listOf(shown.width, shown.height, shown.getPixel(3, 2)))
        // The resizeMode "contain" maps to FIT_CENTER.
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.scaleType)

        // a second view with its own image and mode; then the first view's mode alone changes
        val otherUrl = serve("fast-image-2.png", 3, 3, Color.BLUE)
        val other = manager.createView(42, ThemedReactContext(reactContext, activity), Arguments.createMap().apply {
            putMap("source", Arguments.createMap().apply { putString("uri", otherUrl) })
            putString("resizeMode", "stretch")
        })
        // A second onFastImageLoadEnd means view 42 has finished its load.
        await("the second image's load") { events().count { it[1] == "onFastImageLoadEnd" } >= 2 }
        // Changing only resizeMode still makes view 41 load its image again, which produces the
        // third onFastImageLoadEnd. The image is still red, "center" maps to CENTER_INSIDE, and
        // view 42 keeps FIT_XY from "stretch".
        manager.updateProperties(view, Arguments.createMap().apply { putString("resizeMode", "center") })
        await("the first image's reload") { events().count { it[1] == "onFastImageLoadEnd" } >= 3 }
        assertEquals(Color.RED, (view.drawable as BitmapDrawable).bitmap.getPixel(1, 1))
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, view.scaleType)
        assertEquals(ImageView.ScaleType.FIT_XY, other.scaleType)
    }
}
