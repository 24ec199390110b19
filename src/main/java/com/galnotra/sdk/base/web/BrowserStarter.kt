/*
 * Launches full-screen or regular WebView browser activities, passing the URL, title, orientation
 * and display flags as intent extras. The target activity classes are looked up by name at
 * runtime. startBrowserActivity chooses between the device's own ACTION_VIEW handler and the SDK
 * browser, which startUrlBySDK opens. startWebView hands a whole WebViewParams object to its
 * activity instead of separate extras. A null activity ends a call quietly, and failures to find
 * or start the SDK activities are caught and logged rather than thrown.
 */
package com.galnotra.sdk.base.web

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import com.galnotra.sdk.common.util.LLog

object BrowserStarter {
  private const val TAG = "BrowserStarter"

  /**
   * Extra keys for the launched activities; the URL, title and orientation keys are shared by the
   * full-screen and regular browser launches.
   */
  const val EXTRA_URL = "extra_url"
  const val EXTRA_CUSTOM_TITLE = "extra_title"
  const val EXTRA_ORIENTATION = "extra_orientation"
  /**
   * Used only by startWebView, which sends a single WebViewParams value under this key.
   */
  const val EXTRA_PARAMS = "extra_params"

  /**
   * 打开基于WebView的全屏浏览器Activity
   *
   * @param activity 启动Activity，不能为空
   * @param url 网页地址
   * @param title 标题title
   * @param orientation 页面方向
   * @param isHideHeader 是否隐藏页头
   * @param isHideBackBtn 是否隐藏返回按钮
   * @param isHideCloseBtn 是否隐藏关闭按钮
   */
  @JvmOverloads
  @JvmStatic
  fun startFullScreenBrowserActivity(
    activity: Activity?,
    url: String?,
    title: String? = "",
    orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
    isHideHeader: Boolean = false,
    isHideBackBtn: Boolean = false,
    isHideCloseBtn: Boolean = false,
  ) {
    // The trace log comes before the null check, so calls with a null activity are still recorded.
    LLog.reportTraceLog(TAG, "startFullScreenBrowserActivity: url = $url")
    if (activity == null) {
      return
    }

    try {
      // If this class is absent at runtime, the ClassNotFoundException falls into the catch below
      // and nothing is started.
      val sdkBrowserActivityClass =
        Class.forName("com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity")
      val intent = Intent(activity, sdkBrowserActivityClass)
      intent.putExtra(EXTRA_URL, url)
      // Unlike startUrlBySDK, title and orientation are always put, even when they are the empty
      // default or SCREEN_ORIENTATION_UNSPECIFIED.
      intent.putExtra(EXTRA_CUSTOM_TITLE, title)
      intent.putExtra(EXTRA_ORIENTATION, orientation)
      // The three hide flags use literal keys, not the EXTRA_ constants above.
      intent.putExtra("is_hide_header", isHideHeader)
      intent.putExtra("is_hide_back", isHideBackBtn)
      intent.putExtra("is_hide_close", isHideCloseBtn)
      activity.startActivity(intent)
    } catch (e: Exception) {
      LLog.e(TAG, "startFullScreenBrowserActivity", e)
    }
  }

  /**
   * 打开按WebViewParams定制的WebView页面 (FullScreenWebActivity reads the params from EXTRA_PARAMS)
   */
  @JvmStatic
  fun startWebView(activity: Activity?, params: WebViewParams?) {
    LLog.reportTraceLog(TAG, "startWebView: params = $params")
    // A null or empty params.url means no launch; only the trace line above is logged.
    if (activity == null || params == null || TextUtils.isEmpty(params.url)) {
      return
    }
    try {
      val webActivityClass = Class.forName("com.galnotra.sdk.base.web.FullScreenWebActivity")
      val intent = Intent(activity, webActivityClass)
      intent.putExtra(EXTRA_PARAMS, params)
      activity.startActivity(intent)
    } catch (e: Exception) {
      LLog.e(TAG, "startWebView", e)
    }
  }

  /**
   * 打开基于WebView的浏览器Activity，用于替代系统浏览器
   *
   * @param activity 启动Activity，不能为空
   * @param url 网页地址
   * @param title 浏览器标题,为空时展示默认的title
   * @param orientation 启动页横竖屏
   */
  @JvmOverloads
  @JvmStatic
  fun startBrowserActivity(
          activity: Activity?,
          url: String?,
          title: String? = "",
          orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
  ) {

    LLog.reportTraceLog(TAG,"startBrowserActivity: url = $url,title=$title,ori=$orientation")

    // A null or empty url, or a null activity, returns before any intent is built.
    if (TextUtils.isEmpty(url) || activity == null) {
      LLog.e("startBrowserActivity", "url=null")
      return
    }

    val pm = activity.packageManager
    // The external ACTION_VIEW handler is tried only when the device reports this system feature;
    // otherwise the SDK browser is used.
    if (pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
      val uri = Uri.parse(url)
      val intent = Intent(Intent.ACTION_VIEW, uri)
      // A null result means no installed app resolves the URL, so the SDK browser opens it
      // instead.
      if (intent.resolveActivity(activity.packageManager) == null) {
        startUrlBySDK(activity, url, title, orientation)
        LLog.e("startBrowserActivity", "activity.getPackageManager == null")
        return
      }
      activity.startActivity(intent)
    } else {
      startUrlBySDK(activity, url, title, orientation)
    }
  }

  /**
   * 打开WebView的Activity，用于替代系统浏览器
   *
   * @param activity 启动Activity，不能为空
   * @param url 网页地址
   */
  private fun startUrlBySDK(
          activity: Activity?,
          url: String?,
          title: String?,
          orientation: Int,
  ) {
    LLog.reportTraceLog(TAG,"startUrlBySDK: url = $url=title=$title=orientation=$orientation")
    if (activity == null) {
      return
    }
    try {
      val sdkBrowserActivityClass =
        Class.forName("com.galnotra.sdk.base.activity.SDKBrowserActivity")
      val intent = Intent(activity, sdkBrowserActivityClass)
      intent.putExtra(EXTRA_URL, url)

      // Title and orientation are added only when set, so the receiver sees them absent; for
      // example, startBrowserActivity(a, url) with defaults sends only EXTRA_URL.
      if (!TextUtils.isEmpty(title)) {
        intent.putExtra(EXTRA_CUSTOM_TITLE, title)
      }
      if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        intent.putExtra(EXTRA_ORIENTATION, orientation)
      }
      // CLEAR_TOP means an existing instance of the browser activity in the task has the
      // activities above it cleared rather than a new one stacked on top.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      activity.startActivity(intent)
    } catch (e: Exception) {
      LLog.e(TAG, "startUrlBySDK", e)
    }
  }
}
