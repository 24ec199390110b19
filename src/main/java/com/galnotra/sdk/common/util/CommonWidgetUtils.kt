package com.galnotra.sdk.common.util

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.common.widget.CommonToast

object CommonWidgetUtils {

    /**
     * Tells the player about an SDK error: its message, or the code when there is no message.
     * The app's IComplexError only marks where the error comes from.
     */
    @JvmStatic
    @JvmOverloads
    fun handleCommonError(context: Context?, code: Int, msg: String?, error: IComplexError? = null) {
        LLog.e("CommonWidgetUtils", "handleCommonError: code=$code, msg=$msg, error=$error")
        if (context == null) return
        val text = if (TextUtils.isEmpty(msg)) "($code)" else msg
        runOnUiThread { CommonToast.makeCommonText(context, text, Toast.LENGTH_SHORT).showAtCenter() }
    }

    /**
     * The error code handed to the game in a result broadcast. No mapping rule is known, so the
     * code goes out as it came.
     */
    @JvmStatic
    fun getFinalErrCode(code: Int): Int = code
}
