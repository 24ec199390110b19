package com.galnotra.sdk.common.util

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Picks one image with the system photo picker. registerCallback must run while the activity is
 * being created; pickPhoto then opens the picker and the callback gets the image, or null when
 * nothing was picked.
 */
object PhotoPickUtil {

    private var launcher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    fun registerCallback(activity: ComponentActivity, callback: (Uri?) -> Unit) {
        val registered = activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            callback(uri)
        }
        launcher = registered
        // The launcher belongs to that activity; it is dropped when the activity is destroyed.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && launcher === registered) {
                launcher = null
            }
        })
    }

    fun pickPhoto() {
        launcher?.launch(
            PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        )
    }
}
