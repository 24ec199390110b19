package com.galnotra.sdk.base.report

import android.content.Context
import com.galnotra.sdk.CommonResultCallback

/**
 * 海外设备的 Firebase 实例 ID（由 Firebase 模块注册）
 */
interface FirebaseService {
    fun initFirebaseId(context: Context?, callback: CommonResultCallback)
}
