/*
 * Tests the camera screen end to end under Robolectric, with the test acting as the sensor. A host
 * activity with a result-collecting fragment starts the camera, and the test drives the camera
 * activity through its surfaces and buttons. The camera's result is then replayed to the host, so
 * only a confirmed or unconfirmed photo reaches `results`. Two shadows stand in for the capture
 * session and the image reader. They share the JPEG in `photo`, which `setUp` must fill before any
 * capture. The captured file, its displayed orientation and the preview-size choice are checked
 * against that known image.
 */
package com.lg.rok.camera

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import androidx.exifinterface.media.ExifInterface
import com.lg.rok.camera.utils.getPreviewOutputSize
import com.qualarel.unity.R
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader

/** A photo taken through Robolectric's camera; the test is the sensor (a JPEG for each still capture). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [CameraTest.SensorSession::class, CameraTest.JpegImage::class])
class CameraTest {
    /**
     * Result sink for the camera. Only an OK result with `Camera.REQUEST_CODE` is kept, so a
     * cancelled or foreign result leaves `results` empty and makes `deliverResult`'s `single()`
     * fail.
     */
    class Caller : Fragment() {
        val results = mutableListOf<Pair<Int, Intent?>>()
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == Camera.REQUEST_CODE && resultCode == Activity.RESULT_OK) results += resultCode to data
        }
    }

    /**
     * Robolectric's application for this test; its shadow carries the permission grant and the
     * started activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: Activity
    private val caller = Caller()
    /**
     * The intent the camera was started with, kept by `takePhoto` so `deliverResult` can replay
     * the result against the same request.
     */
    private lateinit var started: Intent

    @Before
    fun setUp() {
        // Starting an activity the manifest does not declare now fails, so the camera's start
        // intent must resolve.
        shadowOf(app).checkActivities(true)
        // Granted up front so the camera opens without asking for the permission first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // One back-facing camera whose JPEG and preview sizes are 4032x3024, 1920x1080 and
        // 1280x720.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams(4032 to 3024, 1920 to 1080, 1280 to 720))
        }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        // A 40x20 image tagged with a 90° rotation, so shown upright it measures 20 wide by 40
        // high.
        photo = jpeg(40, 20, ExifInterface.ORIENTATION_ROTATE_90)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Committed at once so the fragment is attached before `Camera.start` uses it.
        host.fragmentManager.beginTransaction().add(caller, "caller").commitNow()
    }

    @Test
    fun confirmedPhotoIsShownUprightAndReachesTheCaller() {
        val camera = takePhoto(needConfirm = true)
        // The confirmation screen is the fragment in `fragment_container` after the capture.
        val viewer = camera.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        createSurface(viewer.findViewById(R.id.view_finder))
        val shown = (viewer.findViewById<ImageView>(R.id.img_photo).drawable as BitmapDrawable).bitmap
        // The rotation was applied: 40x20 became 20x40.
        assertEquals(20 to 40, shown.width to shown.height)

        viewer.findViewById<View>(R.id.button_photo_ok).performClick()
        val file = File(deliverResult(camera)!!.path!!)
        assertTrue(file.exists() && file.parentFile == app.filesDir)
        // Confirming leaves `Camera.buffer` empty once the photo is written.
        assertEquals(0, Camera.buffer.size)
    }

    @Test
    fun okBeforeThePhotoIsShownWaitsForIt() {
        val camera = takePhoto(needConfirm = true)
        val viewer = camera.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        val holder = shadowOf(viewer.findViewById<SurfaceView>(R.id.view_finder)).fakeSurfaceHolder
        // The surface is created without idling the looper, so the photo's load stays queued.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // the photo's load is still posted
        viewer.findViewById<View>(R.id.button_photo_ok).performClick()
        // The click had no effect while the photo was not yet shown.
        assertTrue(!camera.isFinishing)

        // Runs the queued load; the second click then finishes the camera.
        shadowOf(Looper.getMainLooper()).idle()
        viewer.findViewById<View>(R.id.button_photo_ok).performClick()
        assertTrue(File(deliverResult(camera)!!.path!!).exists())
    }

    @Test
    fun cancelReturnsToTheCameraAndUnconfirmedPhotoIsReturnedAtOnce() {
        val confirming = takePhoto(needConfirm = true)
        val viewer = confirming.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        createSurface(viewer.findViewById(R.id.view_finder))
        viewer.findViewById<View>(R.id.button_photo_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel removes the confirmation fragment while the camera activity stays open for
        // another shot.
        assertNull(confirming.supportFragmentManager.findFragmentById(R.id.fragment_container))
        assertTrue(!confirming.isFinishing)

        val camera = takePhoto(needConfirm = false)
        // Without confirmation, the file holds exactly the captured bytes, EXIF rotation included,
        // with no re-encoding.
        assertTrue(File(deliverResult(camera)!!.path!!).readBytes().contentEquals(photo))
    }

    @Test
    fun previewSizeIsTheLargestThatFits1080p() {
        val display = host.windowManager.defaultDisplay
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        // With sizes 4032x3024, 1080x1920 and 2560x1080, the test expects the portrait 1080x1920
        // size, whose height is 1920.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams(4032 to 3024, 1080 to 1920, 2560 to 1080))
        assertEquals(1920, getPreviewOutputSize(display, characteristics, SurfaceHolder::class.java).height)
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams(4032 to 3024))
        // With 4032x3024 as the only size, there is no preview size to pick and the call throws.
        assertTrue(runCatching { getPreviewOutputSize(display, characteristics, SurfaceHolder::class.java) }.isFailure)
    }

    /**
     * Starts the camera for a result from `caller`, builds the activity from the started intent,
     * opens its view finder and presses capture. Idling afterwards lets the capture, the image and
     * what the camera does with it run to completion.
     */
    private fun takePhoto(needConfirm: Boolean): CameraActivity {
        Camera.with(host, needConfirm).start(caller)
        val forResult = shadowOf(host).nextStartedActivityForResult
        // `Camera.REQUEST_CODE` is the code `Caller` filters on.
        assertEquals(Camera.REQUEST_CODE, forResult.requestCode)
        started = forResult.intent
        val camera = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
        createSurface(camera.findViewById(R.id.view_finder))
        camera.findViewById<View>(R.id.capture_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return camera
    }

    /**
     * The camera must already be finishing. Its result code and intent are fed back through the
     * host, and the fragment keeps the result only if it is OK. The returned URI is that result's
     * data, whose path the tests open as a file.
     */
    private fun deliverResult(camera: CameraActivity): android.net.Uri? {
        assertTrue(camera.isFinishing)
        shadowOf(host).receiveResult(started, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        return caller.results.single().second?.data
    }

    /**
     * Callbacks are copied before the loop because a callback may add or remove holder callbacks
     * while it runs. Idling then runs whatever the surface's creation posted.
     */
    private fun createSurface(view: SurfaceView) {
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun streams(vararg sizes: Pair<Int, Int>): StreamConfigurationMap {
        // the camera's JPEG (BLOB, 0x21) and preview (implementation-defined, 0x22) output sizes
        val configs = sizes.flatMap { (w, h) -> listOf(StreamConfiguration(0x21, w, h, false), StreamConfiguration(0x22, w, h, false)) }
        // Only output configurations are given; every other part of the map is empty or null.
        return StreamConfigurationMap(configs.toTypedArray(), arrayOf(), arrayOf(), null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, false)
    }

    /**
     * Encodes a blank RGB image as JPEG through a temp file, writes the EXIF orientation into it
     * and returns the bytes. The file is deleted afterwards.
     */
    private fun jpeg(width: Int, height: Int, orientation: Int): ByteArray {
        val file = File.createTempFile("photo", ".jpg")
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        ExifInterface(file).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()) }.saveAttributes()
        return file.readBytes().also { file.delete() }
    }

    /** Each still capture exposes one frame on its targets, as the sensor would. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    class SensorSession : ShadowCameraCaptureSessionImpl() {
        /**
         * Draws and posts an empty canvas on each target, so each surface receives one frame per
         * capture. The callback and handler are not called, and 1 is returned as the sequence id.
         */
        @Implementation
        public override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            request.targets.forEach { it.unlockCanvasAndPost(it.lockCanvas(null)) }
            return 1
        }
    }

    /** The frame's only plane holds [photo], as a camera's JPEG image does. */
    @Implements(className = "android.media.ImageReader\$SurfaceImage")
    class JpegImage : ShadowImageReader.ShadowSurfaceImage() {
        /**
         * Each call wraps `photo` in a new buffer at position 0, so the reader always sees the
         * whole JPEG. The strides are 0 because JPEG data has no pixel rows.
         */
        @Implementation
        fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(photo)
        })
    }

    /**
     * Shared with the shadows, which have no link to the test instance; `setUp` replaces it before
     * each test.
     */
    companion object {
        var photo = ByteArray(0)
    }
}
