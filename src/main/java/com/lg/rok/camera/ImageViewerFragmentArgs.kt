/*
 * Carries the photo's orientation into a Bundle under the key "orientation" and back out.
 */
package com.lg.rok.camera

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of [ImageViewerFragment]: the EXIF orientation of the photo in [Camera.buffer]. */
data class ImageViewerFragmentArgs(val orientation: Int) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putInt("orientation", orientation) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImageViewerFragmentArgs {
            // A Bundle without the key throws IllegalArgumentException here, instead of getInt's
            // default of 0.
            require(bundle.containsKey("orientation")) { "Required argument \"orientation\" is missing" }
            return ImageViewerFragmentArgs(bundle.getInt("orientation"))
        }
    }
}
