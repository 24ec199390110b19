/*
 * Works out whether the activity's screen has a notch and reports a height to a listener, using
 * the status bar height as that value and 0 when no notch is found or detection fails. On API 28
 * and later, the answer arrives later from the first window-insets callback on the decor view,
 * using its display cutout. On older versions, the call runs synchronously and picks a vendor
 * check by the lowercased manufacturer name. The Huawei and Xiaomi checks use reflection, the Vivo
 * check uses a reflective feature query, and the OPPO check uses a system feature flag.
 */
package com.galnotra.sdk.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build

import java.lang.reflect.Method
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * 刘海屏判定工具
 */
@Suppress("PrivatePropertyName", "DEPRECATION", "LocalVariableName")
object NotchUtils {

    /**
     * Receives the notch height in pixels, or 0 when no notch is detected.
     */
    interface OnNotchResultListener {
        fun setNotchResult(height: Int): Unit
    }

    private const val TAG: String = "lilith_notch"

    /**
     * 仅在首次收到WindowInsets回调时回调结果
     */
    private var tag: Boolean = true

    /**
     * 判定异形大小，并回调
     */
    @JvmStatic
    fun doHandleNotch(activity: Activity, listener: OnNotchResultListener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Re-arms the first-callback flag, so each call to doHandleNotch reports once even
                // though the insets listener keeps firing.
                tag = true
                //android 9.0
                activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                    if (tag) {
                        tag = false
                        // A non-null cutout reports the status bar height, not a size taken from
                        // the cutout itself.
                        if (insets.displayCutout != null) {
                            //刘海高度
                            val notchHeight = getStatusBarHeight(activity)

                            listener.setNotchResult(notchHeight)
                        } else {
                            listener.setNotchResult(0)
                        }
                        // Both branches pass the insets on to the view's default handling, so
                        // setting this listener does not disable normal inset processing.
                        v.onApplyWindowInsets(insets)
                    } else {
                        v.onApplyWindowInsets(insets)
                    }
                }
            } else {
                var manufacturer: String? = android.os.Build.MANUFACTURER
                manufacturer?.let {
                    // An empty manufacturer string is treated like null, which skips the vendor
                    // checks and reports 0.
                    if (manufacturer!!.isEmpty()) manufacturer = null
                }

                manufacturer?.let {
                    val res = manufacturer!!.lowercase(Locale.getDefault())

                    LLog.d(TAG, "branch is $this")

                    // The first brand whose name matches and whose check finds a notch reports the
                    // status bar height and returns; a brand match without a notch falls through
                    // to 0.
                    when {
                        res.contains("huawei") && hasNotchAtHuawei(activity) -> {
                            listener.setNotchResult(getStatusBarHeight(activity))
                            return
                        }
                        res.contains("xiaomi") && hasNotchXM(activity) -> {
                            listener.setNotchResult(getStatusBarHeight(activity))
                            return
                        }
                        res.contains("oppo") && hasNotchOPPO(activity) -> {
                            listener.setNotchResult(getStatusBarHeight(activity))
                            return
                        }
                        res.contains("vivo") && hasNotchAtVivo() -> {
                            listener.setNotchResult(getStatusBarHeight(activity))
                            return
                        }
                        else -> {

                        }
                    }

                }

                listener.setNotchResult(0)

            }
        } catch (e: Exception) {
            LLog.e(TAG, e.message)
            e.printStackTrace()
            // Any exception during setup still gives the listener a result of 0.
            listener.setNotchResult(0)
        }
    }

    /**
     * 获取状态栏高度
     */
    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        var statusBarHeight = 0
        try {
            val resourceId =
                activity.applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the dimen is not found, which leaves the height at 0.
            if (resourceId > 0) {
                statusBarHeight = activity.applicationContext.resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return statusBarHeight
    }

    /**
     * 华为刘海屏判断
     *
     * @param activity 上下文
     * @return 华为异形屏 true
     */
    @SuppressLint("PrivateApi", "BlacklistedMethod")
    fun hasNotchAtHuawei(activity: Activity): Boolean {
        var ret = false
        try {
            val classLoader: ClassLoader = activity.getClassLoader()
            // Loading the vendor class fails on other devices, and the catch then returns false.
            val HwNotchSizeUtil: Class<*> = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get: Method = HwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(HwNotchSizeUtil) as Boolean
            LLog.d(TAG, "hw notch $ret")
            ret = get.invoke(HwNotchSizeUtil) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            return ret
        }

        return ret
    }

    fun hasNotchAtVivo(): Boolean {
        var ret = false
        try {
            val FtFeature: Class<*> = Class.forName("android.util.FtFeature")
            val method: Method = FtFeature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            // The static method is invoked with the class object as its receiver and a fixed flag
            // argument; any reflection failure leaves the result false.
            ret = method.invoke(FtFeature, 0x00000020) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ret
    }

    private fun hasNotchOPPO(activity: Activity): Boolean {
        try {
            // Returns whatever the package manager reports for this feature name, or false if the
            // query throws.
            return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun hasNotchXM(activity: Activity): Boolean {
        try {
            val classLoader: ClassLoader = activity.classLoader
            val SystemProperties: Class<*> = classLoader.loadClass("android.os.SystemProperties")
            val method: Method = SystemProperties.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            // The MIUI property is read with a default of 0, so only a value of exactly 1 counts
            // as a notch.
            val invoke: Int? = method.invoke(SystemProperties, "ro.miui.notch", 0) as Int
            LLog.d(TAG, "xm notch $invoke")
            return invoke == 1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

}
