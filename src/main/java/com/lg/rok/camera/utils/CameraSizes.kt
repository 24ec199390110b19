/*
 * Picks the largest camera output size that fits inside 1080p. SmartSize compares the long and the
 * short side, so landscape and portrait sizes are treated the same.
 */
package com.lg.rok.camera.utils

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Log
import android.util.Size
import android.view.Display

/**
 * Upper bound for the chosen size: the long side must be at most 1920 and the short side at most
 * 1080.
 */
val SIZE_1080P: SmartSize = SmartSize(1920, 1080)

fun getDisplaySmartSize(display: Display): SmartSize {
    val outPoint = Point()
    display.getRealSize(outPoint)
    return SmartSize(outPoint.x, outPoint.y)
}

fun <T> getPreviewOutputSize(
    display: Display,
    characteristics: CameraCharacteristics,
    targetClass: Class<T>,
    format: Int? = null
): Size {
    val previewSize = SIZE_1080P
    // The !! throws if the camera reports no stream configuration map.
    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    // The support check is made, but its result is not used
    if (format == null)
        StreamConfigurationMap.isOutputSupportedFor(targetClass)
    else
        config.isOutputSupportedFor(format)
    // With no format, sizes are looked up by the target class.
    val allSizes = if (format == null)
        config.getOutputSizes(targetClass) else config.getOutputSizes(format)

    // Sizes are sorted by ascending area and then reversed, so the largest is tested first. For
    // example, 3840x2160 is rejected and 1920x1080 is chosen. If no size fits, first throws
    // NoSuchElementException.
    return allSizes.sortedBy { it.height * it.width }.map { SmartSize(it.width, it.height) }.reversed().onEach {
        Log.i("LIM-Camera", "${it.long}, ${it.short}")
    }.first {
        it.long <= previewSize.long && it.short <= previewSize.short
    }.size
}
