/*
 * Shows the image bytes held in Camera.buffer and lets the user accept or cancel them. Once the
 * preview surface exists, the OK and Cancel buttons are wired up and decoding is posted. Decoding
 * shrinks large images and rotates them with a matrix built from the orientation navigation
 * argument. OK writes the bitmap as a JPEG into the app's files directory and hands its file Uri
 * to CameraActivity as a RESULT_OK result. It then empties the shared buffer and finishes the
 * activity. Cancel acts as a back press.
 */
package com.lg.rok.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.NavArgsLazy
import com.example.android.camera.utils.decodeExifOrientation
import com.qualarel.unity.R
import com.qualarel.unity.databinding.FragmentImageViewBinding
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageViewerFragment : Fragment() {
    private val navController: NavController by lazy {
        Navigation.findNavController(
            requireActivity(), R.id.fragment_container
        )
    }

    private val args: ImageViewerFragmentArgs by NavArgsLazy(ImageViewerFragmentArgs::class) { requireArguments() }
    private val bitmapOptions: BitmapFactory.Options = BitmapFactory.Options().apply { inJustDecodeBounds = false }
    /**
     * The matrix is built lazily, so the orientation argument is only read on the first decode.
     */
    private val bitmapTransformation: Matrix by lazy { decodeExifOrientation(args.orientation) }
    private var _fragmentImageViewBinding: FragmentImageViewBinding? = null
    private lateinit var bitmap: Bitmap

    /**
     * This throws if it is read before onCreateView has set the backing field.
     */
    private val fragmentImageViewBinding get() = _fragmentImageViewBinding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentImageViewBinding.inflate(inflater, container, false).also {
        _fragmentImageViewBinding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All setup waits for the surface, so the buttons do nothing until it has been created.
        fragmentImageViewBinding.viewFinder.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                fragmentImageViewBinding.buttonPhotoOk.setOnClickListener {
                    onBtnOKClicked()
                }

                fragmentImageViewBinding.buttonPhotoCancel.setOnClickListener {
                    onBtnCancelClicked()
                }

                // Posting runs the decode after the current layout pass instead of inside the
                // surface callback.
                view.post { initializePhoto() }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        })
    }

    private fun initializePhoto() = lifecycleScope.launch(Dispatchers.Main) {
        // Load input image from the shared buffer
        val imgPhoto = fragmentImageViewBinding.imgPhoto
        // If the buffer is empty, nothing can be decoded, and bitmap stays uninitialized.
        val inputBuffer = loadInputBuffer()
        bitmap = decodeBitmap(inputBuffer, 0, inputBuffer.size)
        imgPhoto.setImageBitmap(bitmap)
    }

    private fun onBtnOKClicked() {
        // This guards taps that arrive before initializePhoto has assigned the bitmap.
        if (!::bitmap.isInitialized) return
        val file = createFile(requireContext(), "jpg")
        val outputStream = FileOutputStream(file)
        // Quality 100 re-encodes the already downsampled and rotated bitmap, not the original
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
        val intent = Intent()
        val uri = Uri.fromFile(file)
        intent.data = uri
        // The cast throws if this fragment is hosted by any other activity.
        val cameraActivity = requireActivity() as CameraActivity
        cameraActivity.setResult(Activity.RESULT_OK, intent)
        // Resetting the buffer releases the image bytes for the next capture.
        Camera.buffer = byteArrayOf()
        requireActivity().finish()
    }

    /** Utility function returning the image bytes held in [Camera.buffer] */
    private fun loadInputBuffer(): ByteArray{
        return Camera.buffer
    }


    private fun onBtnCancelClicked() {
        activity?.onBackPressed()
    }

    /** Utility function used to decode a [Bitmap] from a byte array */
    private fun decodeBitmap(buffer: ByteArray, start: Int, length: Int): Bitmap {
        // This first pass reads only the width and height into bounds without allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(buffer, start, length, bounds)
        if (max(bounds.outHeight, bounds.outWidth) > DOWNSAMPLE_SIZE) {
            // For example, 4000x3000 gives max(3+1, 2+1) = 4. The value stays on the shared
            // bitmapOptions for any later decode.
            bitmapOptions.inSampleSize = max(bounds.outWidth / DOWNSAMPLE_SIZE + 1, bounds.outHeight / DOWNSAMPLE_SIZE + 1)
        }
        val bitmap = BitmapFactory.decodeByteArray(
            buffer, start, length, bitmapOptions)
        // Passing filter true smooths the pixels when the EXIF matrix rotates or flips the image.
        return Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, bitmapTransformation, true)
    }

    companion object {
        private const val DOWNSAMPLE_SIZE: Int = 1024
        private fun createFile(context: Context, extension: String): File {
            val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US)
            // The timestamp goes down to milliseconds and uses the US locale, so names are ASCII
            // and rarely collide.
            return File(context.filesDir, "IMG_${sdf.format(Date())}.$extension")
        }
    }
}
