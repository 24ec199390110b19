/*
 * Turns a throwable, or an error code with a message, into a tip for the user. When no tip is
 * mapped, it falls back to a generic connection message that includes the code. The Throwable path
 * unwraps GeneralException into its code and message and then uses the same code table as the
 * direct path, so both entry points share one mapping. A cancellation gives an empty string rather
 * than null, so cancelled work never gets the fallback tip.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

object CommonErrorHelper{

    /**
     * Only a null from getErrorTipsOrNull reaches the fallback, which receives the code that
     * getErrCode reads from the throwable; empty strings are returned as they are.
     */
    @JvmOverloads
    fun getErrorTips(context: Context, e: Throwable, unknownErrorTips: Int = 0): CharSequence {
        return getErrorTipsOrNull(context, e) ?: getUnknownErrorTips(
            context, e.getErrCode(), unknownErrorTips)
    }

    fun getErrorTipsOrNull(context: Context, e: Throwable): CharSequence? {
        // Any throwable other than these two types returns null, which makes the public overloads
        // show the unknown-error tip.
        when (e) {
            is CancellationException -> {
                return ""
            }
            is GeneralException -> {
                return getErrorTipsOrNull(context, e.errCode, e.errMsg)
            }
            else -> {
                return null
            }
        }
    }

    @JvmOverloads
    fun getErrorTips(context: Context, code: Int, msg: String?, unknownErrorTips: Int = 0): CharSequence {
        return getErrorTipsOrNull(context, code, msg) ?: getUnknownErrorTips(context, code, unknownErrorTips)
    }

    /**
     * Matches the code against fixed groups, each mapped to a localized string. Any other code is
     * looked up in ServerErrorMsg, and a null or empty entry there becomes null so the caller
     * applies its fallback.
     */
    private fun getErrorTipsOrNull(context: Context, code: Int, msg: String?): CharSequence? {
        return when (code) {
            -2, 30990001 -> {
                context.getString(R.string.lilith_sdk_abroad_err_network)
            }

            // The range excludes its end, so 901 through 910 match here and 911 goes to the else
            // branch; 500, for example, gives the text followed by "(500)".
            500, 1001, in 901..<911 -> {
                context.getString(R.string.lilith_sdk_server_internal_error_new) + "(" + code + ")"
            }

            // The empty string is not null, so these codes show no tip and also skip the
            // unknown-error fallback.
            11025, 11404 -> {
                ""
            }

            // 验证码错误次数过多，请稍后再试
            11029 -> {
                context.getString(R.string.lilith_sdk_server_captcha_limit)
            }


            11010, 11023 -> {
                context.getString(R.string.lilith_sdk_verify_code_fail)
            }

            11013, 11014, 12010 -> {
                context.getString(R.string.lilith_sdk_server_user_not_found)
            }

            11031, 11032, 11034 -> {
                // The code is wrapped in full-width parentheses here, unlike the ASCII ones in the
                // server-error branch.
                context.getString(R.string.lilith_sdk_one_key_auth_failed) + "（$code）"
            }

            11405 ->{
                context.getString(R.string.lilith_sdk_err_account_deleted)
            }

            12017 ->{
                context.getString(R.string.lilith_sdk_server_account_status_invalid)
            }

            11506 ->{
                context.getString(R.string.lilith_sdk_account_no_permission)
            }
            else -> {
                val serverMsg = ServerErrorMsg.get(code)
                if (serverMsg.isNullOrEmpty()) null else serverMsg
            }
        }
    }

    @JvmOverloads
    fun getUnknownErrorTips(context: Context, errCode: Int, resId: Int = 0): CharSequence {
        // A resId of 0 means none was given. Otherwise that resource replaces the default text,
        // which formats errCode into the connection-error string, so 1234 is passed as "1234".
        return if (resId != 0) {
            context.getString(resId)
        } else {
            context.getString(R.string.lilith_sdk_abroad_err_connection, errCode.toString())
        }
    }
}
