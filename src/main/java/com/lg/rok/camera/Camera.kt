/*
 * Opens CameraActivity for a result, passing the needConfirm flag as a boolean Bundle extra under
 * the key "needConfirm". Callers go through with() to get a Builder, then start() with a fragment.
 * The companion also holds a shared byte buffer that ImageViewerFragment reads and empties.
 */
package com.lg.rok.camera

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle

class Camera {

    class Builder(private val activity: Activity, private val needConfirm:Boolean) {
        fun start(fragment: Fragment) {
            start(REQUEST_CODE, fragment)
        }

        fun start(reqCode: Int, fragment: Fragment) {
            startActivity(reqCode, fragment)
        }

        private fun getBundle(): Bundle {
            val bundle=Bundle()
            bundle.putBoolean("needConfirm",needConfirm)
            return bundle
        }

        /**
         * The result is delivered to the fragment when one is given, otherwise to the activity.
         */
        private fun startActivity(requestCode: Int, fragment: Fragment?) {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtras(getBundle())
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 1314
        /**
         * This is process-wide mutable state that starts empty and is not synchronized.
         */
        var buffer: ByteArray = byteArrayOf()

        @JvmStatic
        fun with(activity: Activity,needConfirm:Boolean): Builder {
            return Builder(activity,needConfirm)
        }
    }
}
