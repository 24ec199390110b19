/*
 * Control starts when the view finder's surface appears: after the camera permission, openCamera
 * picks the lens, sizes both outputs and opens the device, and startPreview builds one session
 * over the preview surface and the JPEG reader. Pressing capture sends one still request to the
 * reader, whose listener copies the bytes into onPhotoTaken. camera, session and imageReader are
 * shared by these steps. They are released when the surface goes and again in onDestroy, and every
 * camera callback runs on the main-thread handler.
 */
package com.lg.rok.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentActivity
import com.lg.rok.camera.utils.getPreviewOutputSize
import com.qualarel.unity.R
import java.io.ByteArrayInputStream
import java.io.File

/**
 * Takes one photo with the back camera for [Camera]: the view finder shows the preview in the size
 * that [getPreviewOutputSize] picks, and the capture button puts the JPEG into [Camera.buffer]. With
 * "needConfirm" the [ImageViewerFragment] shows it upright for its EXIF orientation and returns it
 * once confirmed; without, the photo is saved and returned at once (the file's Uri as the result data).
 */
class CameraActivity : FragmentActivity() {
    /**
     * Lazy, because the activity has no context while its fields are initialised.
     */
    private val cameraManager by lazy { getSystemService(CAMERA_SERVICE) as CameraManager }
    /**
     * Camera, session and image callbacks all post here, so the state fields are touched from the
     * main thread alone.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var viewFinder: SurfaceView
    private var imageReader: ImageReader? = null
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        viewFinder = findViewById(R.id.view_finder)
        viewFinder.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The camera opens only once the surface exists, since startPreview needs
                // holder.surface.
                if (ContextCompat.checkSelfPermission(this@CameraActivity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    // The answer comes back in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this@CameraActivity, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Without its surface the preview cannot run, so everything is released. A new
                // surfaceCreated opens it all again, and takePhoto returns early meanwhile.
                session?.close()
                session = null
                camera?.close()
                camera = null
                imageReader?.close()
                imageReader = null
            }
        })
        findViewById<View>(R.id.capture_button).setOnClickListener { takePhoto() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only CAMERA was asked for, so only the first result counts. A denial, or an empty result
        // from a cancelled dialog, closes the activity.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) openCamera() else finish()
    }

    private fun openCamera() {
        val ids = cameraManager.cameraIdList
        // Prefers the back lens and otherwise takes the first camera. With no camera at all the
        // activity finishes.
        val id = ids.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_BACK
        } ?: ids.firstOrNull() ?: return finish()
        val characteristics = cameraManager.getCameraCharacteristics(id)
        val previewSize = getPreviewOutputSize(windowManager.defaultDisplay, characteristics, SurfaceHolder::class.java)
        // The surface is fixed to a size the camera supports for SurfaceHolder output, so the
        // preview stream matches its buffers.
        viewFinder.holder.setFixedSize(previewSize.width, previewSize.height)
        // Takes the largest JPEG size by pixel area, so 4032x3024 (12,192,768) wins over 3840x2160
        // (8,294,400).
        val photoSize = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            .getOutputSizes(ImageFormat.JPEG).maxByOrNull { it.width * it.height }!!
        // With maxImages 1, each image must be closed before the next can be acquired, so the
        // bytes are copied out first.
        imageReader = ImageReader.newInstance(photoSize.width, photoSize.height, ImageFormat.JPEG, 1).apply {
            setOnImageAvailableListener({ reader ->
                val image = reader.acquireLatestImage() ?: return@setOnImageAvailableListener
                val buffer = image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
                image.close()
                onPhotoTaken(bytes)
            }, handler)
        }
        cameraManager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                camera = device
                startPreview(device)
            }

            // The fields are cleared only if they still belong to this device, so a newer camera
            // is kept.
            override fun onDisconnected(device: CameraDevice) {
                device.close()
                if (camera == device) {
                    session = null
                    camera = null
                }
            }

            override fun onError(device: CameraDevice, error: Int) {
                // Any device error ends the activity without a result.
                device.close()
                finish()
            }
        }, handler)
    }

    private fun startPreview(device: CameraDevice) {
        val preview = viewFinder.holder.surface
        // A capture request may only target surfaces given to its session, so the reader's surface
        // is listed here for takePhoto.
        device.createCaptureSession(listOf(preview, imageReader!!.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(configured: CameraCaptureSession) {
                session = configured
                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(preview) }
                // The repeating request feeds only the preview, so the reader receives nothing
                // until takePhoto.
                configured.setRepeatingRequest(request.build(), null, handler)
            }

            override fun onConfigureFailed(failed: CameraCaptureSession) = finish()
        }, handler)
    }

    private fun takePhoto() {
        // A press before the session is configured does nothing.
        val configured = session ?: return
        // The still-capture request targets only the reader, so exactly one JPEG reaches the
        // listener per press.
        val request = camera!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            .apply { addTarget(imageReader!!.surface) }
        configured.capture(request.build(), null, handler)
    }

    private fun onPhotoTaken(bytes: ByteArray) {
        Camera.buffer = bytes
        if (intent.getBooleanExtra("needConfirm", false)) {
            // Missing EXIF orientation defaults to ORIENTATION_NORMAL.
            val orientation = ExifInterface(ByteArrayInputStream(bytes))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // addToBackStack lets back pop the viewer off fragment_container.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ImageViewerFragment::class.java, ImageViewerFragmentArgs(orientation).toBundle())
                .addToBackStack(null)
                .commit()
        } else {
            // The name comes from the current millis in the app's internal files folder.
            val file = File(filesDir, "IMG_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
            // The file now carries the photo, so the shared buffer is emptied.
            Camera.buffer = byteArrayOf()
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
            finish()
        }
    }

    override fun onDestroy() {
        // This runs even after surfaceDestroyed has released everything, when the fields are
        // already null.
        session?.close()
        camera?.close()
        imageReader?.close()
        super.onDestroy()
    }

    companion object {
        /**
         * onRequestPermissionsResult does not check this code.
         */
        private const val PERMISSION_REQUEST = 1
    }
}
