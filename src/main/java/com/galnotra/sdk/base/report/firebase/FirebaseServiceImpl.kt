package com.galnotra.sdk.base.report.firebase

import android.content.Context
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.report.FirebaseService
import com.galnotra.sdk.common.util.ReportUtil
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The device's Firebase id: Firebase Analytics' app instance id, kept where ReportUtil reads it
 * (so a waiting initFirebaseId gets it too). A failure or an empty id answers onFail.
 */
class FirebaseServiceImpl : FirebaseService {
    override fun initFirebaseId(context: Context?, callback: CommonResultCallback) {
        if (context == null) return callback.onFail(-1, "no context")
        try {
            FirebaseAnalytics.getInstance(context).appInstanceId.addOnCompleteListener { task ->
                val id = if (task.isSuccessful) task.result else null
                if (id.isNullOrEmpty()) {
                    callback.onFail(-1, task.exception?.toString())
                } else {
                    ReportUtil.putFirebaseId(context, id)
                    callback.onSuccess(id)
                }
            }
        } catch (e: Exception) {
            callback.onFail(-1, e.toString())
        }
    }
}
