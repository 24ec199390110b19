/*
 * Handles JS bridge requests that show native UI, a centered toast or a non-cancelable alert, from
 * a JSON string. Each method parses the JSON, checks required fields and reports a -400 failure to
 * the JS callback named by "func" when they are missing. Drawing is posted to the UI handler, and
 * alert button clicks send the button's "onClick" name back to JS as a success message.
 */
package com.galnotra.sdk.base.js.ui

import android.app.Activity
import android.widget.Toast
import com.galnotra.sdk.R
import com.galnotra.sdk.base.js.JSMessenger
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.common.widget.CommonToast
import org.json.JSONObject

/**
 * 负责JS-UI相关的方法
 */
object JSBridgeUIServiceImpl : JSBridgeUIService {
    /**
     * 弹出Toast提示
     */
    override fun showToast(activity: Activity, jsonString: String) {
        try {
            // Parsing happens before posting, so malformed JSON is caught by this try; exceptions
            // inside the posted block run later and are not.
            val json = JSONObject(jsonString)
            // Display runs later on the UI thread, so this method returns before the toast appears.
            ThreadManager.getUIHandler().post {
                val text = json.optString("content")
                // duration in ms; above 2000 shows a long toast
                val duration = json.optInt("duration")
                val func = json.optString("func")
                if (text.isNullOrBlank()) {
                    JSMessenger.sendFailMsgToJS(func, -400)
                    return@post
                }
                val toast =
                    CommonToast.makeCommonText(activity, text, if (duration <= 2000) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
                toast.showAtCenter()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 弹出带有标题和一个或两个按钮的对话框
     */
    override fun showAlert(activity: Activity, jsonString: String) {
        try {
            val json = JSONObject(jsonString)
            val text = json.optString("content")
            val title = json.optString("title")
            val buttons = json.optJSONArray("buttons")
            val func = json.optString("func")

            // Validation runs before posting, so the failure message is sent from the calling
            // thread.
            if (text.isNullOrBlank() || buttons == null || buttons.length() < 1) {
                JSMessenger.sendFailMsgToJS(func, -400)
                return
            }

            ThreadManager.getUIHandler().post {
                // With one button its contents are ignored; only a confirm button is shown and no
                // message goes back to JS. Three or more buttons match neither branch, so no
                // dialog is shown.
                if (buttons.length() == 1) {
                    Alert.Builder(activity)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(text)
                        .setConfirmButton()
                        .show()
                } else if (buttons.length() == 2) {
                    // The first array entry configures the negative button and the second the
                    // positive one; an entry that is not a JSONObject yields null for its title
                    // and click name.
                    val cancelButton = buttons.opt(0) as? JSONObject?
                    val confirmButton = buttons.opt(1) as? JSONObject?
                    val cancelTitle = cancelButton?.optString("title", activity.getString(R.string.lilith_sdk_hint_cancel))
                    val cancelClick = cancelButton?.optString("onClick")
                    // The default title from resources is used only when the button object lacks a
                    // "title" key.
                    val confirmTitle = confirmButton?.optString("title", activity.getString(R.string.lilith_sdk_confirm))
                    val confirmClick = confirmButton?.optString("onClick")

                    Alert.Builder(activity)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage(text)
                        .setNegativeButton(cancelTitle) { _, _ ->
                            cancelClick?.let {
                                JSMessenger.sendSuccessSimpleMsgToJS(it)
                            }
                        }
                        .setPositiveButton(confirmTitle) { _, _ ->
                            confirmClick?.let {
                                JSMessenger.sendSuccessSimpleMsgToJS(it)
                            }
                        }
                        .show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
