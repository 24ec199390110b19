package com.galnotra.sdk.common.util

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.common.widget.CommonToast

object CommonWidgetUtils {

    /**
     * Tells the player about an SDK error: its message, or else the tip that CommonErrorHelper
     * gives for the code (none for the codes it keeps silent). The app's IComplexError only marks
     * where the error comes from.
     */
    @JvmStatic
    @JvmOverloads
    fun handleCommonError(context: Context?, code: Int, msg: String?, error: IComplexError? = null) {
        LLog.e("CommonWidgetUtils", "handleCommonError: code=$code, msg=$msg, error=$error")
        if (context == null) return
        val text = if (TextUtils.isEmpty(msg)) CommonErrorHelper.getErrorTips(context, code, msg) else msg
        if (text.isNullOrEmpty()) return
        runOnUiThread { CommonToast.makeCommonText(context, text, Toast.LENGTH_SHORT).showAtCenter() }
    }

    /**
     * The error code handed to the game in a result broadcast. No mapping rule is known, so the
     * code goes out as it came.
     */
    @JvmStatic
    fun getFinalErrCode(code: Int): Int = code
}
